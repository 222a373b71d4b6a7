/*
 * Keyword search request with scope "memo" and page size 20 unless given.
 */
package com.obnevio.lightnote.request

import androidx.annotation.Keep

@Keep
data class SearchRequest constructor(
    val scope :String? = "memo",
    val keyword :String,
    val filter :String,
    val pageNumber :Int,
    val pageSize : Int = 20
)
