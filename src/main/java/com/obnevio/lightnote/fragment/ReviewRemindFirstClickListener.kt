/*
 * Click listener that asks the review reminder fragment to show its review time dialog.
 */
package com.obnevio.lightnote.fragment

import android.view.View

internal class ReviewRemindFirstClickListener(
    private val fragment: ReviewRemindFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.showReviewTimeDialog()
    }
}
