/*
 * Stores a picked hour as minutes on the current review setting and pushes the update.
 */
package com.obnevio.lightnote.fragment

class ReviewTimeSetter(
    private val fragment: WxReviewSettingFragment
) : (Int) -> Unit {
    override fun invoke(hour: Int) {
        val reviewTime = hour * 60
        val viewModel = fragment.viewModel
        // If the LiveData holds null it stays null, but updateReviewSetting still runs.
        viewModel.reviewLiveData.value = viewModel.reviewLiveData.value?.apply {
            this.reviewTime = reviewTime
        }
        fragment.viewModel.updateReviewSetting()
    }
}
