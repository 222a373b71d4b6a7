/*
 * Splits a full list into fixed-size pages and appends each page it hands out to showDatas.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep

@Keep
class LocalPage<T> {
    var pageSize = 5
    var currentPage: Int = 1

    val orginDatas: MutableList<T> = mutableListOf()
    /**
     * Chunked once, on first access, so changes to pageSize or orginDatas after that are not
     * reflected.
     */
    val pageDatas by lazy {
        orginDatas.chunked(pageSize)
    }

    val showDatas: MutableList<T> = mutableListOf()

    /**
     * Page numbers are 1-based, so page 1 is index 0.
     */
    fun getDataByPageNo(pageNo: Int) = pageDatas[pageNo - 1]

    fun getNextPageDatas(): List<T> {
        currentPage += 1
        return getDataByPageNo(currentPage).also {
            showDatas.addAll(it)
        }
    }

    fun hasMore() = currentPage < pageDatas.size
}
