/*
 * Runs the reminder settings screen, with an on/off switch and rows for reminder time and review
 * scope. On first lazy load it attaches handlers and view-model observers, then requests the
 * follow status, the saved setting and the memo count. Switch changes go through a coroutine that
 * checks the bind status and memo count before the view model stores and uploads the new state.
 * Both pickers refuse to open while the switch is off and take their current selection from
 * view-model state.
 */
package com.obnevio.lightnote.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.dialog.CommonConfirmDialog
import com.obnevio.lightnote.dialog.MemoReviewSelectDialog
import com.obnevio.lightnote.viewmodel.MemoWxReviewViewModel
import kotlinx.android.synthetic.main.fragment_memo_wx_review_setting.*
import kotlinx.coroutines.launch

class WxReviewSettingFragment : BaseLazyFragment() {

    internal val viewModel: MemoWxReviewViewModel by viewModels()

    internal var isReviewEnabled: Boolean = false
    override fun getFragmentName(): String {
        return "WxReviewSettingFragment"
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_memo_wx_review_setting, container, false)
    }

    /**
     * Event wiring and the three LiveData observers are set up before the follow-status, setting
     * and memo-count loads are started.
     */
    override fun lazyLoad() {

        iv_review_switch_arrow.setChangeListener(changeListener)
        cl_review_time.setOnClickListener(ReviewActionClickListener(this))
        cl_review_scope.setOnClickListener(ReviewSyncClickListener(this))
        viewModel.followStatus.observe(viewLifecycleOwner, FollowStatusObserver(this))
        viewModel.successLiveData.observe(viewLifecycleOwner, UpdateResultLogObserver)
        viewModel.reviewLiveData.observe(viewLifecycleOwner, ReviewSettingUiObserver(this))
        viewModel.launchFollowWxStatus()
        viewModel.requestReviewSetting()
        viewModel.getMemoCount()
    }

    /**
     * The bind status is re-read with a suspending call on every toggle, so the lifecycle
     * coroutine makes the decision rather than the cached follow status.
     */
    internal val changeListener: (isOn: Boolean) -> Unit = { isOn ->
        lifecycleScope.launch {
            val isBind = viewModel.getFollowWxStatusSync()
            if (isBind) {
                // A count that has not loaded yet, or is null, counts as 0, so the switch is
                // forced off and off is saved.
                if ((viewModel.memoCountLiveData.value ?: 0) <= 0) {
                    resetSwitch()
                    CommonConfirmDialog(requireContext(), getString(R.string.widget_review_no_memo_confirm_dialog_content)).show()
                    viewModel.changeReviewSwitch(false)
                    viewModel.updateReviewSetting()
                } else {
                    updateViewColors(isOn)
                    viewModel.changeReviewSwitch(isOn)
                    viewModel.updateReviewSetting()
                }
            } else {
                // If the account is not bound, the switch is reset but the view model is not
                // changed and nothing is uploaded.
                showBindDialog()
                resetSwitch()
            }
        }

    }

    /**
     * Notification is muted around setOn(false), so resetting the switch here does not start
     * changeListener again; colours are reset to match.
     */
    private fun resetSwitch() {
        iv_review_switch_arrow.setNeedNotifyListener(false)
        iv_review_switch_arrow.setOn(false)
        updateViewColors(false)
        iv_review_switch_arrow.setNeedNotifyListener(true)
    }

    internal fun showBindDialog() {
        CommonConfirmDialog(requireContext(), getString(R.string.wechat_review_remind_bind_dialog_content)).show()
    }

    fun showTimePicker() {
        if (!iv_review_switch_arrow.isOn()) {
            ToastUtils.showToast(R.string.review_wx_setting_first_open)
            return
        }
        // The stored reviewTime is divided by 60 to get the hour index, so 540 selects index 9 and
        // 0 is used when no setting has loaded.
        val time = viewModel.reviewLiveData.value?.reviewTime ?: 0
        MemoReviewSelectDialog(requireActivity(), time / 60, timeOptions.value)
                .apply {
                    onSelected = ReviewTimeSetter(this@WxReviewSettingFragment)
                }
                .show()
    }

    fun showScopePicker() {
        if (!iv_review_switch_arrow.isOn()) {
            ToastUtils.showToast(R.string.review_wx_setting_first_open)
            return
        }
        // Any review type outside 1–4 falls back to 0, which is the first scope option.
        val type = when (viewModel.getReviewType()) {
            1 -> 1
            2 -> 2
            3 -> 3
            4 -> 4
            else -> 0
        }
        MemoReviewSelectDialog(requireActivity(), type, scopeOptions.value)
                .apply {
                    onSelected = ReviewTypeSelectedHandler(this@WxReviewSettingFragment)
                }.show()
    }

    /**
     * The list order gives the dialog's indices 0–4, which line up with the type values used in
     * showScopePicker.
     */
    private val scopeOptions: Lazy<List<String>> = lazy {
        mutableListOf<String>().apply {
            add(getString(R.string.memo_review_scope_all))
            add(getString(R.string.memo_review_scope_with_tag))
            add(getString(R.string.memo_review_scope_without_tag))
            add(getString(R.string.memo_review_scope_with_image))
            add(getString(R.string.memo_review_scope_without_image))
        }
    }

    /**
     * Builds 24 entries, one per hour 0–23, using one string format for hours 0–9 and another for
     * 10–23, so the list index equals the hour.
     */
    private val timeOptions: Lazy<List<String>> = lazy {
        mutableListOf<String>().apply {
            for (i in 0..9) {
                add(getString(R.string.wechat_review_time_format_first, i))
            }
            for (i in 10..23) {
                add(getString(R.string.wechat_review_time_format_second, i))
            }
        }
    }

    /**
     * Resolves the theme's selectableItemBackground, returning null if there is no context, and
     * recycles the TypedArray after reading it.
     */
    private fun getSelectableBackground(): Drawable? {
        val attrs = intArrayOf(android.R.attr.selectableItemBackground)
        val ta = context?.theme?.obtainStyledAttributes(attrs)
        return ta?.getDrawable(0).also { ta?.recycle() }
    }

    /**
     * When enabled, the rows get the theme's press background and normal text colour; when
     * disabled, they lose the background and their text turns gray.
     */
    internal fun updateViewColors(enabled: Boolean) {
        if (enabled) {
            cl_review_time.background = getSelectableBackground()
            cl_review_scope.background = getSelectableBackground()
            val color = resources.getColor(R.color.memo_text_color)
            tv_review_time_title.setTextColor(color)
            tv_review_time_content.setTextColor(color)
            tv_review_scope_title.setTextColor(color)
            tv_review_scope_content.setTextColor(color)
        } else {
            cl_review_time.background = null
            cl_review_scope.background = null
            val color = resources.getColor(R.color.light_note_gray)
            tv_review_time_title.setTextColor(color)
            tv_review_time_content.setTextColor(color)
            tv_review_scope_title.setTextColor(color)
            tv_review_scope_content.setTextColor(color)
        }
    }

    override fun getDialogId(): Int {
        return 0
    }

}
