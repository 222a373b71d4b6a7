/*
 * Starts the new-note screen from the main screen with false passed to the launcher, then logs a
 * create-item event carrying an entry label and the home layout.
 */
package com.obnevio.lightnote.ui

import android.view.View
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.MemoNewNoteActivity
import com.obnevio.lightnote.bean.LayoutMode
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.MemoPrefs

class NewNoteClickListener(private val activity: MemoMainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        MemoNewNoteActivity.launcher.start(activity, false)
        LightNoteTracker.track {
            category = "homepage"
            action = "create_item"
            val id = R.id.light_note_home_menu_editor
            // Since id is set to the editor item, the label becomes editor; the ocr and record ids
            // would give orc_camera and voicenote.
            label = when (id) {
                R.id.light_note_home_menu_editor -> "editor"
                R.id.light_note_home_menu_ocr -> "orc_camera"
                R.id.light_note_home_menu_record -> "voicenote"
                else -> "editor"
            }
            type = "click"
            // A staggered grid style reports tag_view, and anything else reports list_view.
            page = if (MemoPrefs.getMemoLayoutStyle() == LayoutMode.STAGGERED_GRID.type) "tag_view" else "list_view"
        }
    }
}
