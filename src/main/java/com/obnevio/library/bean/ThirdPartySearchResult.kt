/*
 * Gson-mapped page of third-party materials: the data items plus totalCount, totalPage, perPage
 * and curPage paging values.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

data class ThirdPartySearchResult(
    @SerializedName(value = "data")
    val data: List<ThirdPartyMaterial>,
    @SerializedName(value = "totalCount")
    val totalCount: Int,
    @SerializedName(value = "totalPage")
    val totalPage: Int,
    @SerializedName(value = "perPage")
    val perPage: Int,
    @SerializedName(value = "curPage")
    val curPage: Int
)
