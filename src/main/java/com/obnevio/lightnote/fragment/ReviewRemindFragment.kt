/*
 * Shows and edits the note review reminder: an on/off switch plus a time row and a scope row,
 * backed by MemoNewsReviewViewModel. lazyLoad first checks that notifications are allowed, then
 * registers the view model observers, requests the saved setting and memo count, and attaches the
 * click and switch listeners. Changes to the switch go through updateSwitchData, which runs a
 * coroutine on the fragment's lifecycleScope. The time and scope rows open their dialogs only
 * while the switch is on. remindPending is set by switchListener and read by
 * showRemindSuccessDialog, so the success alert shows once per switch-on.
 */
package com.obnevio.lightnote.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.push.AppStoreHelper
import app.util.AppUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.ReviewSettingConfig
import com.obnevio.lightnote.dialog.CommonConfirmDialog
import com.obnevio.lightnote.dialog.MemoReviewSelectDialog
import com.obnevio.lightnote.viewmodel.MemoNewsReviewViewModel
import kotlinx.android.synthetic.main.fragment_memo_review_remind.*
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert

class ReviewRemindFragment : BaseLazyFragment() {

    internal val viewModel: MemoNewsReviewViewModel by viewModels()

    // Set when the user turns the reminder on; the success alert is shown once afterwards.
    private var remindPending = false

    /**
     * Turning the switch on needs notifications to be allowed. If they are not, the confirm dialog
     * is shown, the switch goes back off and the rows turn grey, and nothing is saved. If they are
     * allowed, remindPending is set before the save so the success alert can follow.
     */
    internal val switchListener = { isOn: Boolean ->
        AppUtils.logInfo("ReviewRemindFragment_ is switch $isOn ")
        if (isOn) {
            if (isNotificationEnabled(true)) {
                remindPending = true
                updateSwitchData(true)
            } else {
                iv_review_remind_switch_arrow.setOn(false)
                setReviewItemsEnabled(false)
            }
        } else {
            updateSwitchData(false)
        }
    }

    /**
     * Builds 24 entries in which each list index equals its hour. Hours 0–9 use the first format
     * string and hours 10–23 use the second. It is lazy, so getString runs only after the fragment
     * is attached.
     */
    private val timeOptions: List<String> by lazy {
        mutableListOf<String>().apply {
            for (hour in 0..9) {
                this.add(getString(R.string.wechat_review_time_format_first,hour))
            }
            for (hour in 10..23) {
                add(getString(R.string.wechat_review_time_format_second,hour))
            }
        }
    }

    /**
     * Holds five scope labels in a fixed order. Positions 0–4 must line up with the review type
     * values that showReviewScopeDialog maps to a selected index.
     */
    private val scopeOptions: List<String> by lazy {
        mutableListOf<String>().apply {
            val all= getString(R.string.memo_review_scope_all)
            add(all)
            val singleTag = getString(R.string.memo_review_scope_with_tag)
            add(singleTag)
            val withoutTag = getString(R.string.memo_review_scope_without_tag)
            add(withoutTag)
            val withImg = getString(R.string.memo_review_scope_with_image)
            add(withImg)
            val withoutImg = getString(R.string.memo_review_scope_without_image)
            add(withoutImg)
        }
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_memo_review_remind, container, false)
    }

    override fun lazyLoad() {
        // The permission check runs before the listener is attached, so the setOn(false) here
        // cannot reach switchListener. The save uses showResult = false.
        if (!isNotificationEnabled(true)) {
            iv_review_remind_switch_arrow.setOn(false)
            setReviewItemsEnabled(false)
            updateSwitchData(false, false)
        }
        // Both observers use the fragment itself as the lifecycle owner.
        viewModel.reviewLiveData.observe(this, ReviewSettingConfigObserver(this))
        viewModel.enabledState.observe(this, ReviewResultObserver(this))
        viewModel.requestNewsReviewSetting()
        viewModel.getMemoCount()
        cl_review_time.setOnClickListener(ReviewRemindFirstClickListener(this))
        cl_review_scope.setOnClickListener(ReviewRemindSecondClickListener(this))
        iv_review_remind_switch_arrow.setChangeListener(switchListener)
    }

    // Turns the switch off without triggering its change listener.
    internal fun resetSwitchWithoutNotify() {
        // Notification is turned off before setOn and back on afterwards. If the second call were
        // skipped, the switch would stop reporting later user changes.
        iv_review_remind_switch_arrow.setNeedNotifyListener(false)
        iv_review_remind_switch_arrow.setOn(false)
        setReviewItemsEnabled(false)
        iv_review_remind_switch_arrow.setNeedNotifyListener(true)
    }

    internal fun showReviewTimeDialog() {
        // This guard keeps a greyed, inactive row from opening a dialog.
        if (iv_review_remind_switch_arrow.isOn()) {
            val config: ReviewSettingConfig? = viewModel.reviewLiveData.value
            // Review time is stored in minutes; the dialog selects an hour.
            val hour = (config?.reviewTime ?: 0) / 60
            val dialog = MemoReviewSelectDialog(requireActivity(), hour, timeOptions)
            dialog.onSelected = ReviewRemindTimeSetter(this)
            dialog.show()
        }
    }

    internal fun showReviewScopeDialog() {
        if (iv_review_remind_switch_arrow.isOn()) {
            // Any type outside 0–4 falls back to 0, which keeps the preselected index inside
            // scopeOptions.
            val selected = when (viewModel.getReviewType()) {
                0 -> 0
                1 -> 1
                2 -> 2
                3 -> 3
                4 -> 4
                else -> 0
            }
            val dialog = MemoReviewSelectDialog(requireActivity(), selected, scopeOptions)
            dialog.onSelected = ReviewRemindIntervalHandler(this)
            dialog.show()
        }
    }

    internal fun showRemindSuccessDialog() {
        if (remindPending) {
            requireActivity().alert(ReviewRemindDialogBuilder).show()
            // Clearing the flag after showing the alert makes later calls do nothing until the
            // switch is turned on again.
            remindPending = false
        }
    }

    private fun updateSwitchData(isOn: Boolean, showResult: Boolean = true) {
        // The coroutine is tied to the fragment's lifecycleScope, so it is cancelled when that
        // lifecycle is destroyed.
        lifecycleScope.launch {
            UpdateSwitchDataCoroutine(this@ReviewRemindFragment, showResult, isOn).execute()
        }
    }

    internal fun isNotificationEnabled(needAlert: Boolean): Boolean {
        // The method returns false when the app's notifications are turned off. If needAlert is
        // true, it also shows a dialog whose confirm button opens the notification settings.
        var enabled = true
        val builder = NotificationManagerCompat.from(mActivity)
        if (!builder.areNotificationsEnabled()) {
            enabled = false
            if (needAlert) {
                CommonConfirmDialog(
                    requireContext(), getString(R.string.light_note_review_remind_notify_tips),
                    showCancelButton = true,
                    onConfirm = { AppStoreHelper.openNotificationSettings(requireContext()) }
                ).show()
            }
            AppUtils.logInfo("ReviewRemindFragment_ isNotificationEnabled is false")
        }
        return enabled
    }

    /**
     * This only restyles the rows. The click listeners stay attached, and the dialogs check the
     * switch state themselves.
     */
    internal fun setReviewItemsEnabled(enabled: Boolean) {
        if (enabled) {
            cl_review_time.background = createSelectableBackground()
            cl_review_scope.background = createSelectableBackground()
            val color = resources.getColor(R.color.memo_text_color)
            tv_review_remind_time_title.setTextColor(color)
            tv_review_remind_time_content.setTextColor(color)
            tv_review_remind_scope_title.setTextColor(color)
            tv_review_remind_scope_content.setTextColor(color)
        } else {
            cl_review_time.background = null
            cl_review_scope.background = null
            val color =  resources.getColor(R.color.light_note_gray)
            tv_review_remind_time_title.setTextColor(color)
            tv_review_remind_time_content.setTextColor(color)
            tv_review_remind_scope_title.setTextColor(color)
            tv_review_remind_scope_content.setTextColor(color)
        }
    }

    private fun createSelectableBackground(): Drawable? {
        // The method resolves selectableItemBackground from the current theme and recycles the
        // TypedArray after reading it. It returns null if the fragment has no context.
        val attrs = intArrayOf(android.R.attr.selectableItemBackground)
        val typedArray = context?.run {
            theme?.obtainStyledAttributes(attrs)
        }
        val drawable = typedArray?.getDrawable(0)
        typedArray?.recycle()
        return drawable
    }

}
