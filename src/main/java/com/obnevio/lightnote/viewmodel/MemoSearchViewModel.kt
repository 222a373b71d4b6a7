/*
 * Runs memo search and search-history operations for a screen and publishes their outcomes through
 * LiveData. Each public method launches in viewModelScope, runs the repository call on
 * Dispatchers.IO and posts the result. search turns searchType and the three flags into a JSON
 * filter and sends it with the current pageNumber. It wraps each returned memo in a MemoRelation
 * and passes the list to historyRepository before posting it. searchHistory is filled by
 * loadSearchHistory and trimmed by deleteSearchHistory, and both ignore Failure results.
 */
package com.obnevio.lightnote.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.room.entity.Memo
import com.evernote.android.room.entity.MemoRelation
import com.google.gson.Gson
import com.obnevio.lightnote.repository.MainMemoRepository
import com.obnevio.lightnote.repository.SearchRepository
import com.obnevio.lightnote.request.SearchFilter
import com.obnevio.lightnote.request.SearchRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import result.Result

class MemoSearchViewModel : ViewModel() {

    /**
     * Both repositories are created lazily on first use, so constructing the ViewModel does no
     * repository work.
     */
    private val memoRepositoryLazy = lazy { SearchRepository() }
    private val memoRepository by memoRepositoryLazy

    private val historyRepositoryLazy = lazy { MainMemoRepository() }
    private val historyRepository by historyRepositoryLazy

    val historyLiveData = MutableLiveData<ArrayList<String>>()
    val keywordLiveData = MutableLiveData<String>()
    val resultLiveData = MutableLiveData<List<MemoRelation>>()
    val deleteResultLiveData = MutableLiveData<Boolean>()
    val hasMoreLiveData = MutableLiveData<Boolean>()
    val refreshLiveData = MutableLiveData<Boolean>()

    /**
     * Rebuilt on every search call; the three flags below are read only there, so changing them
     * takes effect on the next search.
     */
    var searchFilter: SearchFilter? = null
    var lastKeyword = ""
    /**
     * Page sent with each request; it starts at 1, goes back to 1 on resetPageNumber or a refresh,
     * and advances only after a full page.
     */
    private var pageNumber = 1
    var searchInProgress = false
    /**
     * Stays null until loadSearchHistory succeeds; until then, deleteSearchHistory posts its
     * result without trimming anything.
     */
    var searchHistory: ArrayList<String>? = null
    val gson = Gson()

    var searchHistoryLoaded = false
    var hasMoreResults = false
    var hasNoResults = false

    fun deleteSearchHistory(content: String) {
        viewModelScope.launch {
            // Empty content returns before any repository call, so nothing is posted.
            if (TextUtils.isEmpty(content)) {
                return@launch
            }

            val deleteResult = withContext(Dispatchers.IO) {
                memoRepository.checkContent(content)
            }

            when (deleteResult) {
                is Result.Success -> {
                    val deleted = deleteResult.value
                    val list = searchHistory
                    if (list != null) {
                        // Only the first matching entry is removed. Since this same list was
                        // posted to historyLiveData, observers holding it see the removal without
                        // a new post.
                        val index = list.indexOf(content)
                        if (index >= 0) {
                            list.removeAt(index)
                        }
                    }
                    deleteResultLiveData.postValue(deleted)
                }

                is Result.Failure -> {}
                else -> {}
            }
        }
    }

    fun loadSearchHistory() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                memoRepository.getSuggestions()
            }

            when (result) {
                is Result.Success -> {
                    val list = result.value
                    searchHistory = list
                    historyLiveData.postValue(list)
                }

                is Result.Failure -> {}
                else -> {}
            }
        }
    }

    fun resetPageNumber() {
        pageNumber = 1
    }

    /**
     * Only refresh == true resets the page; null or false continues from the current pageNumber.
     */
    fun search(keyword: String, searchType: Int, refresh: Boolean?) {
        viewModelScope.launch {
            if (TextUtils.isEmpty(keyword)) {
                return@launch
            }

            searchFilter = SearchFilter(searchType, searchHistoryLoaded, hasMoreResults, hasNoResults)
            // The filter travels inside the request as a JSON string, not as an object.
            val filterJson = gson.toJsonTree(searchFilter).toString()
            if (refresh == true) {
                resetPageNumber()
            }
            val request = SearchRequest("memo", keyword, filterJson, pageNumber)
            val result = withContext(Dispatchers.IO) {
                memoRepository.searchMemos(request)
            }

            when (result) {
                is Result.Success -> {
                    val memos = result.value as List<Memo>?
                    refreshLiveData.postValue(refresh)
                     val relations = ArrayList<MemoRelation>()
                    if (memos != null) {
                        for (memo in memos) {
                            // When reference is null or empty, it falls back to the value of
                            // references.
                            if (memo.reference.isNullOrEmpty()) {
                                memo.reference = memo.references
                            }
                            val relation = MemoRelation()
                            // Every returned memo is stamped with the current time before being
                            // wrapped.
                            memo.lastSyncTime = System.currentTimeMillis()
                            relation.memo = memo
                            relations.add(relation)
                        }
                    }
                    // The same relations list is returned and posted, so any changes
                    // resolveReferences makes to it are what observers receive.
                    val updated = withContext(Dispatchers.IO) {
                        historyRepository.resolveReferences(relations)
                        relations
                    }
                    resultLiveData.postValue(updated)

                    // Example: 20 memos move pageNumber from 1 to 2 and post false. 19 memos or
                    // none leave the page unchanged and post true, the same value posted on
                    // Failure.
                    if (memos != null && memos.isNotEmpty() && memos.size >= 20) {
                        hasMoreLiveData.postValue(false)
                        pageNumber++
                    } else {
                        hasMoreLiveData.postValue(true)
                    }
                }

                is Result.Failure -> {
                    hasMoreLiveData.postValue(true)
                }

                else -> {}
            }
        }
    }
}
