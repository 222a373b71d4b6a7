/*
 * Gson-mapped search response whose searchResult may be null, while commonResponse is declared
 * non-null.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

data class ThirdPartySearchResponse(
    @SerializedName(value = "searchResult")
    val searchResult: ThirdPartySearchResult?,
    @SerializedName(value = "commonResponse")
    val commonResponse: ThirdPartyCommonResponse
)
