package com.obnevio.library.bean

import pc.a_2

/**
 * searchResult is nullable, so a response may carry only commonResponse.
 */
data class ThirdPartySearchResponse(
    @a_2(value = "searchResult")
    val searchResult: ThirdPartySearchResult?,
    @a_2(value = "commonResponse")
    val commonResponse: ThirdPartyCommonResponse
)
