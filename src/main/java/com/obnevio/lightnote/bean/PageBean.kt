/*
 * Generic page of results with total and page counts, plus helpers that decide whether to load
 * more and which page to request next.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep

@Keep
data class PageBean<T>(
        var totalSize: Int,
        var currentPageNo: Int,
        var totalPageNum: Int,
        var pageSize: Int,
        var datas: List<T>?
) {
    fun hasMore(): Boolean {
        return currentPageNo <= totalPageNum
    }

    fun isFirstPage(): Boolean = currentPageNo <= 1

    fun nextPageNo(): Int {
        return currentPageNo + 1
    }
}
