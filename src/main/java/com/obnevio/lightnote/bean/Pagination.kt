/*
 * Cursor-style paging state where more results exist while pageBreak is a non-empty string; total
 * is optional.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep

@Keep
data class Pagination(
        var pageSize: Int,
        var pageBreak: String?,
        var total :Int ?=null
) {
    fun hasMore(): Boolean {
        val pageBreak = this.pageBreak
        return !(pageBreak == null || pageBreak.isEmpty())
    }
}
