package com.obnevio.library.bean

import androidx.annotation.Keep
import pc.a_2

@Keep
data class ThirdPartyMaterialImage (
    @a_2("width")
    val width: Int,

    @a_2("height")
    val height: Int,

    @a_2("smallUrl")
    val smallUrl: String,

    @a_2("previewUrl")
    val previewUrl: String,

    @a_2("middleUrl")
    val middleUrl: String,

    @a_2("dpi")
    val dpi: String,

    @a_2("maxStoreSize")
    val maxStoreSize: String
) {
    /**
     * Height over width, e.g. 300 / 400 = 0.75; a zero width gives Infinity, or NaN if height is
     * also zero.
     */
    fun getAspectRatio(): Float {
        return height.toFloat() / width.toFloat()
    }
}
