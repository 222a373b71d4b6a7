/*
 * Holds an image's pixel size, three URL variants, dpi and max store size, filled by Gson from
 * JSON keys matching each field.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ThirdPartyMaterialImage (
    @SerializedName("width")
    val width: Int,

    @SerializedName("height")
    val height: Int,

    @SerializedName("smallUrl")
    val smallUrl: String,

    @SerializedName("previewUrl")
    val previewUrl: String,

    @SerializedName("middleUrl")
    val middleUrl: String,

    @SerializedName("dpi")
    val dpi: String,

    @SerializedName("maxStoreSize")
    val maxStoreSize: String
) {
    /**
     * Returns height divided by width, so 300 high by 200 wide gives 1.5; a zero width gives
     * Infinity, or NaN if height is also zero.
     */
    fun getAspectRatio(): Float {
        return height.toFloat() / width.toFloat()
    }
}
