/*
 * One server page of results, with helpers that compare the current page index against the total
 * page count.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep

@Keep
data class LightNotePageBean<T>(
    var totalSize: Int, //总个数
    var currentPageNo: Int, //当前页索引
    var totalPageNum: Int, //总页数
    var pageSize: Int, //每页个数
    var datas: List<T>? //数据结果
) {
    fun hasMore() = currentPageNo <= totalPageNum

    fun isFirstPage() = currentPageNo <= 1

    /**
     * Page 3 gives 4.
     */
    fun nextPageNo() = currentPageNo.plus(1)
}
