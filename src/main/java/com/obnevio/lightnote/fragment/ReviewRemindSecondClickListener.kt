/*
 * Click listener that asks the review reminder fragment to open its review scope dialog.
 */
package com.obnevio.lightnote.fragment

import android.view.View

internal class ReviewRemindSecondClickListener(
    private val fragment: ReviewRemindFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.showReviewScopeDialog()
    }
}
