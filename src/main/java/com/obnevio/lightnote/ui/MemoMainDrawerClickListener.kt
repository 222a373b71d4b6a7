/*
 * Opens the main screen's navigation drawer from its start edge when tapped, and records the menu
 * click.
 */
package com.obnevio.lightnote.ui

import android.view.Gravity
import android.view.View
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.widget.GestureDrawerLayout

class MemoMainDrawerClickListener(private val activity: MemoMainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // The drawer is found by id on each click rather than kept in a field.
        activity.findViewById<GestureDrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
        LightNoteTracker.track {
            category = "homepage"
            action = "click_menu"
            type = "click"
        }
    }
}
