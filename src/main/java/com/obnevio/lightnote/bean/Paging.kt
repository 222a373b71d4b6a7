/*
 * Page-number paging state, defaulting to page 1 of 20 items, that decides when to load more or
 * show a no-more marker.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep

@Keep
data class Paging(
        var pageNumber: Int = 1,
        var pageSize: Int = 20,
        var total: Int = 0) {
    fun hasMore(): Boolean {
        // Example: page 2 of size 20 with total 45 gives 40 < 45, so more remains.
        return pageNumber * pageSize < total
    }
    /**
     * 显示没有更多，如果total数值小于pageSize，就不需要展示没有更多了
     */
    fun showNoMore():Boolean {
        return total>pageSize && !hasMore()
    }

    fun isFirstPage(): Boolean {
        return pageNumber == 1
    }

    fun nextPageNo(): Int {
        return pageNumber + 1
    }
}
