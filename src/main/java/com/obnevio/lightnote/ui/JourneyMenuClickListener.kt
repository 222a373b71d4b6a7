/*
 * Logs a calendar click tagged with the home layout, then opens the journey screen and closes the
 * user menu screen.
 */
package com.obnevio.lightnote.ui

import android.view.View
import intents.DialogHelper
import com.obnevio.lightnote.activity.MemoJourneyActivity
import com.obnevio.lightnote.bean.LayoutMode
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.MemoPrefs

/**
 * 菜单日历项 click 监听器
 */
class JourneyMenuClickListener(private val activity: UserInfoMainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        LightNoteTracker.track {
            category = "homepage"
            action = "click_calendar"
            type = "click"
            // A staggered grid layout is reported as tag_view, and any other stored style counts
            // as list_view.
            page = if (MemoPrefs.getMemoLayoutStyle() == LayoutMode.STAGGERED_GRID.type) "tag_view" else "list_view"
        }
        DialogHelper.startActivity(activity, MemoJourneyActivity::class.java)
        activity.finish()
    }
}
