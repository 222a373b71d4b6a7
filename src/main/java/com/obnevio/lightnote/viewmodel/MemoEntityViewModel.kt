/*
 * Loads a label's entity list one page at a time in a coroutine, running the fetch on the IO
 * dispatcher and publishing results through LiveData. Each response's pagination cursor is stored
 * and sent with the next request. An empty cursor marks the last page. A refresh resets the cursor
 * and hasMore so that loading starts over. Observers read listData, whose wrapper says whether the
 * page replaces or extends the list, and totalCount.
 */
package com.obnevio.lightnote.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.room.entity.EntityData
import com.obnevio.lightnote.bean.ListDataWrapper
import com.obnevio.lightnote.bean.Pagination
import com.obnevio.lightnote.repository.EntityListRepository
import com.obnevio.lightnote.repository.EntityListRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import result.Result

class MemoEntityViewModel : ViewModel() {

    val totalCount by lazy {
        MutableLiveData<Int>()
    }

    private val repository by lazy {
        EntityListRepository()
    }

    /**
     * Set to false once a response arrives with an empty cursor. While it is false, calls without
     * refresh do nothing.
     */
    internal var hasMore: Boolean = true

    val isHasMore
        get() = hasMore

    /**
     * Cursor sent with the next request. The empty value asks for the first page.
     */
    private var pageBreak: String = ""

    val listData by lazy {
        MutableLiveData<ListDataWrapper<EntityData>>()
    }


    fun loadEntityList(label: String, isRefresh: Boolean) {
        viewModelScope.launch {

            if (isRefresh) {
                pageBreak = ""
                hasMore = true
            }
            if (hasMore) {
                // Each request asks for 20 items starting at the current cursor.
                val request = EntityListRequest(label, Pagination(20, pageBreak))

                val response = withContext(Dispatchers.IO) {
                    repository.fetchEntityList(request)
                }

                if (response is Result.Success) {
                    // A null body or an unsuccessful result ends the call without changing the
                    // cursor, hasMore or the list.
                    val responseData =
                        response.data ?: return@launch

                    val res = responseData
                    if (!res.isSuccess()) {
                        return@launch
                    }
                    try {
                        // viewModelScope runs on the main dispatcher, so setting the value
                        // directly works here. The list below uses postValue instead.
                        totalCount.value = res.pagination?.total

                        // A missing cursor becomes the empty string and stops paging. For example,
                        // a cursor of 40 is stored as "40" for the next call.
                        pageBreak = res.pagination?.pageBreak?.toString() ?: ""
                        if (TextUtils.isEmpty(pageBreak)) {
                            hasMore = false
                        }

                        // If an exception is thrown from here on, it is caught silently. The page
                        // is then not posted, although totalCount and the cursor have already been
                        // updated.
                        val data = res.data as ArrayList<EntityData>?

                        val listDataWrapper: ListDataWrapper<EntityData> = ListDataWrapper()
                        // Refresh results replace the shown list, and other results are appended
                        // to it.
                        listDataWrapper.operate = if (isRefresh) {
                            ListDataWrapper.DATA_REFRESH
                        } else {
                            ListDataWrapper.DATA_ADD
                        }
                        listDataWrapper.mList = data
                        listData.postValue(listDataWrapper)
                    } catch (exception: Exception) {
                    }
                }
            }
        }
    }
}
