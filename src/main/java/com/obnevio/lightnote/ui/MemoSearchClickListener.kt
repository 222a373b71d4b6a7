/*
 * Opens the search screen from the main screen, then logs the search click with the current home
 * layout.
 */
package com.obnevio.lightnote.ui

import android.view.View
import com.obnevio.lightnote.activity.MemoSearchActivity
import com.obnevio.lightnote.bean.LayoutMode
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.MemoPrefs

class MemoSearchClickListener(private val activity: MemoMainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        MemoSearchActivity.start(activity)
        LightNoteTracker.track {
            category = "homepage"
            action = "click_search"
            type = "click"
            // A staggered grid style maps to tag_view, and every other style maps to list_view.
            page = if (MemoPrefs.getMemoLayoutStyle() == LayoutMode.STAGGERED_GRID.type) "tag_view" else "list_view"
        }
    }
}
