/*
 * Gson-mapped payload pairing a material's source and type codes with its guid.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

data class MaterialPayment(
    @SerializedName("material_source") val material_source: Int,
    @SerializedName("material_type") val material_type: Int,
    @SerializedName("guid") val guid: String
)
