/*
 * Renders a review setting config onto the review settings fragment: the switch state and colors,
 * the review time text and the scope label. A null config is ignored. The switch's change listener
 * is removed before setOn and reattached at the end, so filling the UI from data does not reach
 * the fragment's change listener.
 */
package com.obnevio.lightnote.fragment

import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.ReviewSettingConfig
import com.obnevio.lightnote.widget.SimpleSwitch

class ReviewSettingUiObserver(
    private val fragment: WxReviewSettingFragment
) : Observer<ReviewSettingConfig?> {
    override fun onChanged(config: ReviewSettingConfig?) {
        config ?: return
        (fragment.findCachedViewById(R.id.iv_review_switch_arrow) as SimpleSwitch).setChangeListener(null)
        (fragment.findCachedViewById(R.id.iv_review_switch_arrow) as SimpleSwitch).setOn(config.settingValue == 1)
        fragment.updateViewColors((fragment.findCachedViewById(R.id.iv_review_switch_arrow) as SimpleSwitch).isOn())
        // reviewTime is held in minutes, as ReviewTimeSetter stores hour times 60, so integer
        // division gives the hour; e.g. 540 gives 9.
        val reviewTimeHour = config.reviewTime / 60
        // Hours 0 to 9 and 10 to 23 use different format strings, and any hour outside 0 to 23 is
        // shown as hour 0 with the first format.
        val reviewTimeText = if (reviewTimeHour in 0..9) {
            fragment.getString(R.string.wechat_review_time_format_first, reviewTimeHour)
        } else if (reviewTimeHour in 10..23) {
            fragment.getString(R.string.wechat_review_time_format_second, reviewTimeHour)
        } else {
            fragment.getString(R.string.wechat_review_time_format_first, 0)
        }
        (fragment.findCachedViewById(R.id.tv_review_time_content) as TextView).text =
            fragment.getString(R.string.wechat_review_time_content, reviewTimeText)
        // Type codes 0 to 4 each pick their own scope label, and any unknown code gets the same
        // label as code 0.
        val reviewTypeName = when (config.reviewType) {
            0 -> {
                fragment.getString(R.string.memo_review_scope_all)
            }
            1 -> {
                fragment.getString(R.string.memo_review_scope_with_tag)
            }
            2 -> {
                fragment.getString(R.string.memo_review_scope_without_tag)
            }
            3 -> {
                fragment.getString(R.string.memo_review_scope_with_image)
            }
            4 -> {
                fragment.getString(R.string.memo_review_scope_without_image)
            }
            else -> {
                fragment.getString(R.string.memo_review_scope_all)
            }
        }
        (fragment.findCachedViewById(R.id.tv_review_scope_content) as TextView).text = reviewTypeName
        (fragment.findCachedViewById(R.id.iv_review_switch_arrow) as SimpleSwitch)
            .setChangeListener(fragment.changeListener)
    }
}
