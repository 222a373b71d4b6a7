/*
 * Applies a change to the review reminder switch after checking the memo count. When the count is
 * null, zero or negative, it resets the switch without notifying and shows a confirm dialog only
 * if asked to. Otherwise it enables the review items to match isOn, then changes the switch and
 * saves the setting through the view model.
 */
package com.obnevio.lightnote.fragment

import com.obnevio.lightnote.R
import com.obnevio.lightnote.dialog.CommonConfirmDialog

/**
 * @param showNoMemoDialog 当笔记本下笔记数为0时，是否弹窗提醒
 * @param isOn 回顾提醒设置的开关是否为打开的状态
 */
internal class UpdateSwitchDataCoroutine(
    private val fragment: ReviewRemindFragment,
    private val showNoMemoDialog: Boolean,
    private val isOn: Boolean,
) {
    fun execute() {
        // A count that has not loaded yet reads as 0 here, so it takes the no-memo branch.
        val memoCount = fragment.viewModel.memoCountLiveData.value ?: 0
        if (memoCount <= 0) {
            fragment.resetSwitchWithoutNotify()
            if (showNoMemoDialog) {
                CommonConfirmDialog(
                    fragment.requireContext(),
                    fragment.getString(R.string.widget_review_no_memo_confirm_dialog_content),
                ).show()
            }
        } else {
            fragment.setReviewItemsEnabled(isOn)
            fragment.viewModel.changeReviewSwitch(isOn, false)
            fragment.viewModel.updateReviewSetting(false)
        }
    }
}
