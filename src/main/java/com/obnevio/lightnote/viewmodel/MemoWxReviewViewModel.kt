/*
 * Review-settings variant with setting type 3 that keeps nothing when a setting is saved and also
 * tracks a follow status fetched from the repository. Both fetch methods run the request on
 * Dispatchers.IO and write the same followStatus LiveData.
 */
package com.obnevio.lightnote.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util.AppUtils

class MemoWxReviewViewModel : BaseMemoReviewViewModel() {

    internal var followStatus: MutableLiveData<Boolean> = MutableLiveData()

    override fun onReviewSettingSaved(setting: String?) {}
    override fun getSettingType(): Int = 3

    override fun getDefaultNoteCount(): Int {
        return 5
    }

    fun getFollowStatus(): MutableLiveData<Boolean> {
        return followStatus
    }

    fun launchFollowWxStatus() {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                repository.getFollowWxStatus()
            }
            AppUtils.logInfo("MemoReviewViewModel_${response.data}")
            // Only a successful response whose data is exactly true counts as following; null data
            // gives false.
            followStatus.value = response.isSuccess() && response.data == true
        }
    }

    /**
     * Assigns followStatus.value directly, so the caller must be on the main thread, as LiveData
     * requires for setValue.
     */
    suspend fun getFollowWxStatusSync(): Boolean {
        val response = withContext(Dispatchers.IO) {
            repository.getFollowWxStatus()
        }
        AppUtils.logInfo("MemoReviewViewModel_${response.data}")
        val result = response.isSuccess() && response.data == true
        followStatus.value = result
        return result
    }
}
