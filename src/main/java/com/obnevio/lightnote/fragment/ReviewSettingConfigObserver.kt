/*
 * Renders a ReviewSettingConfig onto the review reminder screen: the on/off switch, the reminder
 * hour text and the review scope text. The switch's change listener is cleared first and set back
 * to the fragment's switchListener at the end, so the setOn call made from data runs with no
 * listener attached. A null config changes nothing.
 */
package com.obnevio.lightnote.fragment

import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.ReviewSettingConfig
import com.obnevio.lightnote.widget.SimpleSwitch

internal class ReviewSettingConfigObserver(
    private val fragment: ReviewRemindFragment
) : Observer<ReviewSettingConfig?> {

    override fun onChanged(reviewSettingConfig: ReviewSettingConfig?) {
        if (reviewSettingConfig != null) {
            // the listener is detached while the switch state is updated
            (fragment.findCachedViewById(R.id.iv_review_remind_switch_arrow) as SimpleSwitch).setChangeListener(null)
            // The switch and the enabled state of the review items are only updated when
            // isNotificationEnabled(false) is true; otherwise they keep what they showed before.
            if (fragment.isNotificationEnabled(false)) {
                (fragment.findCachedViewById(R.id.iv_review_remind_switch_arrow) as SimpleSwitch)
                    .setOn(reviewSettingConfig.settingValue == 1)
                // Item enabled state follows the switch as just set, so a settingValue of 1
                // enables the items and any other value disables them.
                fragment.setReviewItemsEnabled((fragment.findCachedViewById(R.id.iv_review_remind_switch_arrow) as SimpleSwitch).isOn()
                )
            }
            val timeTextView = fragment.findCachedViewById(R.id.tv_review_remind_time_content) as TextView
            // Integer division gives the hour, so a reviewTime of 540 gives 9 and 1230 gives 20.
            val hour = reviewSettingConfig.reviewTime / 60
            // Hours 0 to 9 use the first format and 10 to 23 use the second. A negative hour or
            // one above 23 falls back to the first format with 0, so a reviewTime of 1500 (hour
            // 25) is shown as hour 0.
            val timeText: String = if (hour >= 0 && 9 >= hour) {
                fragment.getString(R.string.wechat_review_time_format_first, hour)
            } else if (10 > hour || 23 < hour) {
                fragment.getString(R.string.wechat_review_time_format_first, 0)
            } else {
                fragment.getString(R.string.wechat_review_time_format_second, hour)
            }
            timeTextView.text = fragment.getString(R.string.wechat_review_time_content, timeText)
            val scopeTextView = fragment.findCachedViewById(R.id.tv_review_remind_scope_content) as TextView
            val reviewType = reviewSettingConfig.reviewType
            // Types 0 to 4 each map to their own scope text; any other value, such as 5 or -1,
            // gets the all-memos text, like type 0.
            val scopeText: String = if (reviewType == 0) {
                fragment.getString(R.string.memo_review_scope_all)
            } else if (reviewType == 1) {
                fragment.getString(R.string.memo_review_scope_with_tag)
            } else if (reviewType == 2) {
                fragment.getString(R.string.memo_review_scope_without_tag)
            } else if (reviewType == 3) {
                fragment.getString(R.string.memo_review_scope_with_image)
            } else if (reviewType != 4) {
                fragment.getString(R.string.memo_review_scope_all)
            } else {
                fragment.getString(R.string.memo_review_scope_without_image)
            }
            scopeTextView.text = scopeText
            (fragment.findCachedViewById(R.id.iv_review_remind_switch_arrow) as SimpleSwitch)
                .setChangeListener(fragment.switchListener)
        }
    }
}
