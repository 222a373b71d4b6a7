/*
 * Pairs a page size, 10 by default, with a required page-break string.
 */
package com.obnevio.lightnote.request

import androidx.annotation.Keep

@Keep
data class Pagination (
        val pageSize : Int = 10,
        val pageBreak : String
)
