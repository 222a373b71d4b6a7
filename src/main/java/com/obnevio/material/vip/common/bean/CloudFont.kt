/*
 * Carries three non-null address strings for one font entry: the font package, a sample image and
 * a dark-board sample.
 */
package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

@Keep
data class CloudFont(
        /**
         * 云字的字体包地址
         */
        var wordFormPackage: String,
        /**
         * 云字的示例图地址
         */
        var wordFormExample: String,
        /**
         * 云字的黑板示例图
         */
        var wordFormBlackExample: String

)
