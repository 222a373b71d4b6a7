/*
 * Forwards a click to the review settings fragment's scope picker.
 */
package com.obnevio.lightnote.fragment

import android.view.View

class ReviewSyncClickListener(
    private val fragment: WxReviewSettingFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.showScopePicker()
    }
}
