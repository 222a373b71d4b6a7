/*
 * Holds two addresses for one profile background: the full image and its thumbnail.
 */
package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

@Keep
data class ProfileBackground(
        /**
        * 原图地址
        */
        var background: String,

        /**
         * 缩略图地址
         */
        var thumbnail: String
)
