/*
 * Handles a tap on the all-notes menu entry: it records the click, clears the tag selection and
 * then switches the side bar to the all-notes filter.
 */
package com.obnevio.lightnote.ui

import android.view.View
import com.obnevio.lightnote.bean.NoteFilterType
import com.obnevio.lightnote.util.LightNoteTracker

class AllNoteClickListener(private val fragment: UserInfoFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        LightNoteTracker.track {
            category = "menu"
            action = "menu_click"
            label = "all_items"
            type = "click"
        }

        UserInfoFragment.getTagAdapter(fragment).selectTag(null)
        UserInfoFragment.selectSideBarItem(fragment, NoteFilterType.ALL_NOTE)

    }

}
