/*
 * Common status envelope of a response; success is true only when status equals 0.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

data class ThirdPartyCommonResponse(
    @SerializedName("msg") val msg: String,
    @SerializedName("status") val status: Int
) {
    val success get() = status == ResponseStatus.SUCCESS.id
}
