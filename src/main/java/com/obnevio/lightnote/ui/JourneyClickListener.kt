/*
 * Handles a tap on the journey menu entry: it records a calendar click whose page field reports
 * the memo layout style, then opens MemoJourneyActivity.
 */
package com.obnevio.lightnote.ui

import android.view.View
import intents.DialogHelper
import com.obnevio.lightnote.activity.MemoJourneyActivity
import com.obnevio.lightnote.bean.LayoutMode
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.MemoPrefs

// 日记菜单
internal class JourneyClickListener(private val fragment: UserInfoFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        LightNoteTracker.track {
            category = "homepage"
            action = "click_calendar"
            type = "click"
            // Only the staggered grid layout is reported as tag_view; every other stored style is
            // reported as list_view.
            page = if (MemoPrefs.getMemoLayoutStyle() == LayoutMode.STAGGERED_GRID.type) {
                "tag_view"
            } else {
                "list_view"
            }
        }
        // requireActivity throws if the fragment is not attached when tapped, after the click has
        // already been tracked.
        val activity = fragment.requireActivity()
        DialogHelper.startActivity(activity, MemoJourneyActivity::class.java, arrayOf())
    }
}
