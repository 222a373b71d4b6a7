/*
 * Callback that multiplies the picked time by 60 (5 becomes 300), stores it as the config's
 * reviewTime, republishes the config and saves it through the view model.
 */
package com.obnevio.lightnote.fragment

import com.obnevio.lightnote.bean.ReviewSettingConfig

internal class ReviewRemindTimeSetter(private val fragment: ReviewRemindFragment) : (Int) -> Unit {
    override fun invoke(selectedTime: Int) {
        val reviewTime = selectedTime * 60
        val reviewSettingViewModelOf = fragment.viewModel
        val reviewLiveData = reviewSettingViewModelOf.reviewLiveData
        val config: ReviewSettingConfig? = reviewSettingViewModelOf.reviewLiveData.value
        config?.reviewTime = reviewTime
        reviewLiveData.value = config
        fragment.viewModel.updateReviewSetting()
    }
}
