/*
 * Describes one image theme as seven non-null address strings: a thumbnail, the carrier image, the
 * four corner pieces and a watermark.
 */
package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

/**
 * Every field is required in the constructor, so each address must be supplied when the theme is
 * built.
 */
@Keep
data class LargeImageTheme(
        /**
         * 缩略图链接
         */
        var thumbnail: String,
        /**
         * 载体图
         */
        var background: String,
        /**
         * 左上角
         */
        var leftUp: String,
        /**
         * 右上角
         */
        var rightUp: String,
        /**
         * 左下角
         */
        var leftLow: String,
        /**
         * 右下角
         */
        var rightLow: String,
        /**
         * 水印链接
         */
        var pattern: String
)
