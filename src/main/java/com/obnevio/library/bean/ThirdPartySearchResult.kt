package com.obnevio.library.bean

import pc.a_2

/**
 * Paging counts are stored as received, and nothing here checks them against each other.
 */
data class ThirdPartySearchResult(
    @a_2(value = "data")
    val data: List<ThirdPartyMaterial>,
    @a_2(value = "totalCount")
    val totalCount: Int,
    @a_2(value = "totalPage")
    val totalPage: Int,
    @a_2(value = "perPage")
    val perPage: Int,
    @a_2(value = "curPage")
    val curPage: Int
)
