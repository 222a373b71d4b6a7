/*
 * Pages through memos whose tag path starts with a given tag, publishing each page plus
 * end-of-list and refresh flags as LiveData. Each requestMemos call builds a "#tag/" prefix, loads
 * one page on the IO dispatcher and resolves references. It moves to the next page only after a
 * full page.
 */
package com.obnevio.lightnote.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.repository.MainMemoRepository
import result.Result
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.logInfo

class MemoAggregateTagViewModel : ViewModel() {

    val memos = MutableLiveData<List<MemoRelation>>()
    val endReached = MutableLiveData<Boolean>()
    val refreshing = MutableLiveData<Boolean>()

    /**
     * One-based page index, reset to 1 on refresh and incremented only after a full page.
     */
    private var page = 1
    private var pageSize = 20

    private val repository by lazy { MainMemoRepository() }

    fun requestMemos(fullTagName: String, isRefresh: Boolean) {
        viewModelScope.launch {
            if (isRefresh) {
                page = 1
            }
            // 转换为可搜索的标签名
            val searchableTagName = run {
                // Forces one trailing slash, so "work" and "work/" both become "#work/".
                if (fullTagName.endsWith('/')) {
                    "#$fullTagName"
                } else {
                    "#$fullTagName/"
                }
            }
            val noteListResult = withContext(Dispatchers.IO) {
                // Row offset of the page; page 3 with 20 per page gives 40.
                val start = (page - 1) * pageSize
                val end = start + pageSize
                logInfo("load from start = $start end = $end")
                repository.getMemosByNamePrefixPaged(searchableTagName, start, pageSize)
            }
            when (noteListResult) {
                is Result.Success -> {
                    val notes = noteListResult.data
                    refreshing.postValue(isRefresh)
                    // The return value of resolveReferences is dropped, and the same list instance
                    // is posted.
                    val finalNotes = withContext(Dispatchers.IO) {
                        repository.resolveReferences(notes)
                        notes
                    }
                    memos.postValue(finalNotes)
                    // A short page marks the end; a page of exactly 20 still advances, so the next
                    // request may come back empty.
                    if (notes.size >= pageSize) {
                        endReached.postValue(false)
                        page++
                    } else {
                        endReached.postValue(true)
                    }
                }
                is Result.Failure -> {
                    val throwable = noteListResult.exception
                    // On failure the page index stays as it was and paging is reported finished.
                    endReached.postValue(true)
                }
            }
        }
    }
}
