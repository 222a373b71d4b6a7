/*
 * Loads memo data off the main thread and publishes each result through a LiveData field that the
 * UI observes. Each fetch method launches in viewModelScope, runs its repository call on
 * Dispatchers.IO, and then posts the data to its own LiveData or posts a Throwable to error.
 * showType holds the current filter as a (type, param) pair, and fetchDaoMemoList uses that type
 * and param to choose which repository query fills memoList.
 */
package com.obnevio.lightnote.livedata

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.room.entity.Memo
import com.evernote.android.room.entity.MemoRelation
import com.evernote.android.room.entity.TagStatus
import com.obnevio.lightnote.bean.FilterParam
import com.obnevio.lightnote.bean.MemoCountBean
import com.obnevio.lightnote.bean.NoteFilterType
import com.obnevio.lightnote.bean.UserStats
import com.obnevio.lightnote.repository.MainMemoRepository
import com.obnevio.lightnote.repository.UserDataRequestException
import com.obnevio.library.viewmodel.LoadState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import result.Result
import app.util.AppUtils

class MemoViewModel : ViewModel() {

    /**
     * Built lazily, so the repository is created only when a method first needs it.
     */
    private val repository by lazy { MainMemoRepository() }

    /**
     * 显示ToolBar的数据
     */
    val showType = ShowTypeLiveData(Pair(NoteFilterType.ALL_NOTE, null))

    val quoteNote = MutableLiveData<MemoRelation>()

    /**
     * 异常信息
     */
    val error = MutableLiveData<Throwable>()

    /**
     * 点击链接
     */
    val memoLink = MutableLiveData<Pair<String, Int>>()

    /**
     * 列表数据
     */
    val memoList = MutableLiveData<List<MemoRelation>>()

    /**
     * 状态
     */
    val loadState = MutableLiveData(LoadState.NORMAL)

    /**
     * 控制loading图
     */
    val loading = MutableLiveData(false)

    val memoCountLiveData = MutableLiveData<MemoCountBean>()

    /**
     * 首页个人信息
     */
    val userStatsLiveData = MutableLiveData<UserStats>()


    /**
     * fetch 数据
     */
    fun fetchDaoMemoList(memoStatus : TagStatus?,
                         showNoteType: NoteFilterType,
                         filterParam :FilterParam?) {
        viewModelScope.launch {
            // The repository call runs on IO, and the branches on its Result run back on
            // viewModelScope's dispatcher.
            when (val response = withContext(Dispatchers.IO) {
                when (showNoteType) {
                    NoteFilterType.ALL_NOTE -> {
                        // ORDINARY status loads memos with references, and any other status, null
                        // included, loads the relation list.
                        if(memoStatus == TagStatus.ORDINARY) repository.loadMemosWithReferences()
                        else repository.getMemoRelationList()

                    }
                    NoteFilterType.AUDIO_NOTE ->
                        repository.getAllMemos()
                    // A null filterParam or null tagName passes an empty prefix instead of
                    // failing.
                    NoteFilterType.FILTER_NOTE ->
                        repository.getMemosByPrefix(filterParam?.tagName ?: "")
                    else ->{
                        // Any other filter type becomes a Failure, so it goes through the same
                        // logging and error path as a repository failure.
                        Result.Failure(Exception("参数不全"))
                    }
                }

            }) {
                is Result.Success -> {
                    val data = response.data

                    // drop deleted resources from each memo
                    data.forEach {
                        // Replaces each memo's resources with only the non-deleted ones, so three
                        // resources with one deleted leaves two; memos with null resources keep
                        // null.
                        val resources = it.resources
                        if (resources != null) {
                            it.resources = resources.filter { res -> !res.isDeleted }
                        }
                    }
                    // postValue hands the list to the main thread, and several quick posts may
                    // reach observers only as the last one.
                    memoList.postValue(data)
                }
                is Result.Failure -> {
                    AppUtils.logInfo("MemoViewModel_${response.exception.message}")
                    error.postValue(response.exception)
                }
            }
        }
    }


    fun fetchQuoteNote(changeNoteGuid: String) {
        viewModelScope.launch {
            val quoteMemoRelation = withContext(Dispatchers.IO) {
                repository.getReferenceMemoRelation(changeNoteGuid)
            }
            // A null relation posts nothing, so observers keep the previous quote note.
            if (quoteMemoRelation != null) {
                quoteNote.postValue(quoteMemoRelation)
            }
        }
    }

    fun getMemoCount() {
        viewModelScope.launch {
            val memoCountBean = withContext(Dispatchers.IO) {
                repository.getMemoCount()
            }
            memoCountLiveData.postValue(memoCountBean)
        }
    }

    fun getUserStats() {
        viewModelScope.launch {
            when (val response = withContext(Dispatchers.IO) {
                repository.getUserStats()
            }) {
                is Result.Success -> {
                    // A Success that carries null data is reported as a UserDataRequestException
                    // and stats are left unchanged.
                    response.data?.let {
                        userStatsLiveData.postValue(it)
                    } ?: error.postValue(UserDataRequestException())
                }
                is Result.Failure -> {
                    AppUtils.logInfo("MemoViewModel_${response.exception.message}")
                    // setValue must run on the main thread, which holds here because
                    // viewModelScope resumes on Main; within this class, loadState changes only on
                    // this path.
                    loadState.setValue( LoadState.ERROR)
                    error.postValue(response.exception)
                }
            }
        }
    }


    fun updateShowType(type: NoteFilterType?, param: FilterParam?) {
        // setValue is synchronous and main-thread only, so call this from the UI thread.
        showType.setValue(Pair(type, param))
    }

    fun postMemoLink(memo: Memo) {
        memoLink.postValue(Pair(memo.guid, 20000))
    }

}
