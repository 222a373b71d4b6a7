package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName value is the string form of the id; keep them matching.
 */
enum class ThirdPartyMaterialType(val id: Int) {
    @SerializedName(value ="0")
    NOT_SUPPORT_MATERIAL_TYPE(0),
    @SerializedName(value ="1")
    IMAGE_TYPE(1)
}
