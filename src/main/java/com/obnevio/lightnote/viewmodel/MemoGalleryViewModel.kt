/*
 * Loads memos grouped by month on the IO dispatcher and flags each group whose year differs from
 * the previous one. The result goes to observers through LiveData.
 */
package com.obnevio.lightnote.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.room.entity.MemoRes
import com.obnevio.lightnote.repository.db.MemoDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MemoGalleryViewModel : ViewModel() {

    private val database: MemoDatabase = MemoDatabase.instance

    /**
     * Each triple holds a group key, whether to show its year, and that group's resources. It
     * stays unset until requestJourneyPic posts a list.
     */
    val pics: MutableLiveData<List<Triple<String, Boolean, List<MemoRes>>>> by lazy {
        MutableLiveData<List<Triple<String, Boolean, List<MemoRes>>>>()
    }

    fun requestJourneyPic() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                return@withContext buildList {
                    val data = database.groupMemosByMonth()
                    for (index in data.indices) {
                        val s = data[index]
                        // The year (first four characters) is shown on the first entry and whenever it changes
                        val showYear =  index == 0 || data[index - 1].first.run { substring(0..3) } != s.first.run { substring(0..3) }
                        add(
                            Triple(
                                s.first,showYear,s.second
                            )
                        )
                    }
                }
            }
            // This runs after withContext returns to viewModelScope's dispatcher, and posting
            // replaces the whole list.
            pics.postValue(result)
        }
    }
}
