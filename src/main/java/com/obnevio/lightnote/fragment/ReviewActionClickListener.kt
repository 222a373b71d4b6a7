/*
 * Forwards a click to the review settings fragment's time picker.
 */
package com.obnevio.lightnote.fragment

import android.view.View

class ReviewActionClickListener(
    private val fragment: WxReviewSettingFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.showTimePicker()
    }
}
