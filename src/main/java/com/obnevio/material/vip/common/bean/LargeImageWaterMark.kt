/*
 * Holds the watermark text, its colour as a string and an integer client type.
 */
package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

@Keep
data class LargeImageWaterMark(
        /**
         * 水印文本
         */
        var wordForm: String,

        /**
         * 文本颜色
         */
        var color: String,

        var clientType: Int
)
