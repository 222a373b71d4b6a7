/*
 * Loads the memo relations for a reference string on the IO dispatcher and publishes successful
 * results through quoteMemoList. Failures are only logged, so the list keeps its previous value.
 */
package com.obnevio.lightnote.livedata

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.repository.MainMemoRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.logInfo
import result.Result

class QuoteMemoDetailViewModel : ViewModel() {

  /**
   * The repository is created on the first fetch.
   */
  private val repository: MainMemoRepository by lazy {
    MainMemoRepository()
  }

  val quoteMemoList = MutableLiveData<List<MemoRelation>>()

  /**
   * Each call starts a new coroutine tied to the ViewModel's lifetime, so repeated calls run
   * independently of each other.
   */
  fun fetchQuoteMemoDetailListMemoList(reference: String) {
    viewModelScope.launch {
      val result = withContext(Dispatchers.IO) { repository.findMemoRelations(reference) }

      if (result is Result.Success) {
        // postValue queues the update to the main thread, where observers receive it on a later
        // pass.
        quoteMemoList.postValue(result.data)
      }

      if (result is Result.Failure) {
        val error = result.error
        logInfo("QuoteMemoDetailViewModel_ fetchDaoMemoList error is ${error.message}")
      }

    }
  }

}
