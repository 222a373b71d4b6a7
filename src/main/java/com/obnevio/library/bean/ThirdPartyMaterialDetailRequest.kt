/*
 * Request body that names a material by its type and id for a detail lookup.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

data class ThirdPartyMaterialDetailRequest(
    @SerializedName("materialType")
    val materialType: ThirdPartyMaterialType,
    @SerializedName("id")
    val id: String
)
