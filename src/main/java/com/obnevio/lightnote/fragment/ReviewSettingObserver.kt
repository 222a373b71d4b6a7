/*
 * Renders a review setting config onto the settings screen whenever it changes: the switch state,
 * the note count text and the scope label. A null config changes nothing. Listener notification on
 * the switch is turned off before the switch is set from data and turned back on only after every
 * view has been updated.
 */
package com.obnevio.lightnote.fragment

import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.lightnote.bean.ReviewSettingConfig
import com.obnevio.lightnote.widget.SimpleSwitch

internal class ReviewSettingObserver(
    private val fragment: WidgetReviewSettingFragment,
) : Observer<ReviewSettingConfig?> {

    override fun onChanged(it: ReviewSettingConfig?) {
        it?.let {
            fragment.requireView().findViewById<SimpleSwitch>(com.obnevio.lightnote.R.id.iv_review_switch_arrow).setNeedNotifyListener(false)
            // A settingValue of 1 turns the switch on; any other value, including 0, turns it off.
            fragment.requireView().findViewById<SimpleSwitch>(com.obnevio.lightnote.R.id.iv_review_switch_arrow).setOn(it.settingValue == 1)
            // Styling follows the switch's isChecked after setOn, not settingValue directly.
            fragment.applyReviewStyle(fragment.requireView().findViewById<SimpleSwitch>(com.obnevio.lightnote.R.id.iv_review_switch_arrow).isChecked)
            // Counts above 1 use the plural string; 0 and 1 both use the singular one. For
            // example, noteCount 1 gives memo_review_count_str.
            fragment.requireView().findViewById<TextView>(com.obnevio.lightnote.R.id.tv_review_count_content).text = if (it.noteCount > 1) {
                fragment.getString(com.obnevio.lightnote.R.string.memo_review_count_str_more, it.noteCount)
            } else {
                fragment.getString(com.obnevio.lightnote.R.string.memo_review_count_str, it.noteCount)
            }
            // reviewType 1 to 4 each pick a specific scope label. Any other value, such as 0 or 5,
            // falls back to memo_review_scope_all.
            fragment.requireView().findViewById<TextView>(com.obnevio.lightnote.R.id.tv_review_scope_content).text = when (it.reviewType) {
                1 -> fragment.getString(com.obnevio.lightnote.R.string.memo_review_scope_with_tag)
                2 -> fragment.getString(com.obnevio.lightnote.R.string.memo_review_scope_without_tag)
                3 -> fragment.getString(com.obnevio.lightnote.R.string.memo_review_scope_with_image)
                4 -> fragment.getString(com.obnevio.lightnote.R.string.memo_review_scope_without_image)
                else -> fragment.getString(com.obnevio.lightnote.R.string.memo_review_scope_all)
            }
            fragment.requireView().findViewById<SimpleSwitch>(com.obnevio.lightnote.R.id.iv_review_switch_arrow).setNeedNotifyListener(true)
        }
    }
}
