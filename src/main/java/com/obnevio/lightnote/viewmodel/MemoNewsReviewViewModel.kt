/*
 * Loads the review setting of type 4 from the repository on the IO dispatcher and publishes it on
 * the main thread through reviewLiveData, with loadingLiveData set true while the request runs. A
 * failed response, or one without data, is replaced by a config whose four numeric fields are
 * zero, so observers still receive a value. enabledState simply mirrors the flag passed to
 * onUpdateFinished.
 */
package com.obnevio.lightnote.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.obnevio.lightnote.bean.ReviewSettingConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util.AppUtils

class MemoNewsReviewViewModel : BaseMemoReviewViewModel() {
    internal val enabledState = MutableLiveData<Boolean>()

    override fun getSettingType() = 4

    override fun onUpdateFinished(isFinished: Boolean) {
        enabledState.value = isFinished
    }

    override fun onReviewSettingSaved(nickName: String?) {
    }

    override fun getDefaultNoteCount(): Int {
        return 0
    }

    fun getEnabledState(): MutableLiveData<Boolean> = enabledState

    fun requestNewsReviewSetting() {
        viewModelScope.launch {
            loadingLiveData.value = true
            val response = withContext(Dispatchers.IO) {
                repository.getReviewSetting(getSettingType())
            }
            AppUtils.logInfo("response = $response")
            // The data goes in as a JSON string, or as an empty string when it is null; this
            // class's override ignores it.
            onReviewSettingSaved(if (response.data == null) "" else JSON.toJSONString(response.data))
            if (response.isSuccess() && response.data != null) {
                response.data?.let {
                    reviewLiveData.value = it
                }
            } else {
                // Fall back to an empty configuration when the request fails
                ReviewSettingConfig().apply {
                    reviewTime = 0
                    settingValue = 0
                    reviewType = 0
                    noteCount = 0
                }.also {
                    reviewLiveData.value = it
                }
            }
            loadingLiveData.value = false
        }
    }
}
