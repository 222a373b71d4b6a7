/*
 * Opens the fragment's scope dialog on each click, regardless of which view was clicked.
 */
package com.obnevio.lightnote.fragment

import android.view.View

internal class ReviewSettingScopeClickListener(
    private val fragment: WidgetReviewSettingFragment,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.showScopeDialog()
    }
}
