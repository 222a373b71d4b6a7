/*
 * Holds one review setting (switch, review type, note count, review time) in LiveData, loads it
 * from the repository, edits it in place and sends it back. Subclasses choose the setting type,
 * the default note count and how the setting's JSON is stored through onReviewSettingSaved.
 * requestReviewSetting should run first, because the setters only change a config that is already
 * held. After an update the review list is pulled again and the app widget service gets an intent.
 */
package com.obnevio.lightnote.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.util.AppUtils
import com.alibaba.fastjson.JSON
import com.obnevio.lightnote.appwidget.MemoAppWidgetService
import com.obnevio.lightnote.bean.ReviewSettingConfig
import com.obnevio.lightnote.repository.MainMemoRepository
import com.obnevio.lightnote.request.ReviewData
import com.obnevio.lightnote.request.UpdateUserSettingRequest
import com.obnevio.lightnote.util.MemoReviewHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

//复习相关的
abstract class BaseMemoReviewViewModel : ViewModel() {
    /**
     * Lazy, so the repository and helper are only built on first use.
     */
    private val repositoryLazy = lazy { MainMemoRepository() }
    private val helperLazy = lazy { MemoReviewHelper() }

    protected val repository: MainMemoRepository
        get() = repositoryLazy.value

    private val helper: MemoReviewHelper
        get() = helperLazy.value

    val successLiveData = MutableLiveData<Boolean>()
    val reviewLiveData = MutableLiveData<ReviewSettingConfig?>()
    val memoCountLiveData = MutableLiveData<Int?>()
    val loadingLiveData = MutableLiveData(false)

    fun getNoteCount(): Int {
        // Until a config is loaded, the subclass default is reported.
        return reviewLiveData.value?.noteCount ?: getDefaultNoteCount()
    }

    fun setNoteCount(count: Int) {
        // The same object is changed and reassigned so observers are notified; while no config is
        // held the value stays null and the count is dropped.
        reviewLiveData.value = reviewLiveData.value?.also {
            it.noteCount = count
        }
    }

    fun changeReviewSwitch(isOn: Boolean, notifyAppWidgetService: Boolean = true) {
        reviewLiveData.value = reviewLiveData.value?.also {
            it.settingValue = if (isOn) 1 else 0
        }
        // The save callback runs on the IO dispatcher with the already-changed config, and the
        // widget intent is enqueued only after it returns.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                onReviewSettingSaved(JSON.toJSONString(reviewLiveData.value))
            }
            // 通知桌面小组件切换复习开关
            if (notifyAppWidgetService) {
                if (isOn) {
                    MemoAppWidgetService.enqueueWork(Intent("turn_on_review_widget"))
                } else {
                    MemoAppWidgetService.enqueueWork(Intent("turn_off_review_widget"))
                }
            }
        }
    }

    fun getReviewType(): Int {
        return reviewLiveData.value?.reviewType ?: 0
    }

    fun setReviewType(type: Int) {
        reviewLiveData.value = reviewLiveData.value?.also {
            it.reviewType = type
        }
    }

    fun getMemoCount() {
        viewModelScope.launch {
            val count = withContext(Dispatchers.IO) {
                repository.getMemoCount().memoNoteCount
            }
            memoCountLiveData.value = count
        }
    }

    fun requestReviewSetting() {
        viewModelScope.launch {
            loadingLiveData.value = true
            val response = withContext(Dispatchers.IO) {
                repository.getReviewSetting(getSettingType())
            }
            AppUtils.logInfo("response = $response")
            // When data is missing, the callback gets an empty string, not the fallback defaults
            // built below.
            val jsonData = if (response.data == null) "" else JSON.toJSONString(response.data)
            onReviewSettingSaved(jsonData)
            // A failed call or missing data still leaves a config: all zeros except the note
            // count, which is the subclass default.
            if (!response.isSuccess() || response.data == null) {
                reviewLiveData.value = ReviewSettingConfig().apply {
                    reviewTime = 0
                    settingValue = 0
                    reviewType = 0
                    noteCount = getDefaultNoteCount()
                }
            } else {
                reviewLiveData.value = response.data
            }
            loadingLiveData.value = false
        }
    }

    abstract fun getSettingType(): Int

    abstract fun onReviewSettingSaved(jsonData: String?)

    //======== 更新设置 ========
    fun updateReviewSetting(notifyAppWidgetService: Boolean = true) {
        loadingLiveData.value = true
        // The request is built on the caller's thread from the current config; with no config
        // held, only its defaults are sent.
        val request = UpdateUserSettingRequest()
        reviewLiveData.value?.let {
            request.settingType = getSettingType()
            request.setting = it.settingValue
            request.reviewData = ReviewData().apply {
                // Review time is sent only for setting types 3 and 4, and note count only for type
                // 2. For example, type 2 with noteCount 20 sends reviewTime 0 and noteCount 20.
                this.reviewTime =
                    if (request.settingType == 3 || request.settingType == 4) it.reviewTime else 0
                this.type = it.reviewType
                this.noteCount = if (request.settingType == 2) {
                    it.noteCount
                } else 0
            }
        }
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                repository.updateUserSetting(request)
            }
            // The result is posted unless the memo count is exactly 0; a count not yet fetched
            // (null) still posts.
            if (memoCountLiveData.value != 0) {
                successLiveData.value = response.isSuccess()
            }
            // The local copy is saved only when the server accepted the update.
            if (response.isSuccess()) {
                val jsonData = if (reviewLiveData.value == null) "" else
                    JSON.toJSONString(reviewLiveData.value)
                onReviewSettingSaved(jsonData)
            }

            AppUtils.logInfo("MemoReviewViewModel_ updateReviewSetting: ${response.isSuccess()}")
            // 更新完后，拉取一下复习列表
            withContext(Dispatchers.IO) {
                // The review list is pulled whether or not the update succeeded.
                helper.pullMemoReviewList()
            }
            // 通知桌面小组件配置已更新
            if (notifyAppWidgetService) {
                MemoAppWidgetService.enqueueWork(Intent("user_update_config"))
            }
            // Loading is cleared and onUpdateFinished runs last, after the pull and the widget
            // intent.
            loadingLiveData.value = false
            onUpdateFinished(response.isSuccess())
        }
    }

    //默认笔记复习数量
    abstract fun getDefaultNoteCount(): Int

    //更新完成
    open fun onUpdateFinished(success: Boolean) {
    }
}
