/*
 * Forwards every click on its view to the fragment's refreshSetting, whichever view was clicked.
 */
package com.obnevio.lightnote.fragment

import android.view.View

internal class ReviewSettingRefreshClickListener(
    private val fragment: WidgetReviewSettingFragment,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.refreshSetting()
    }
}
