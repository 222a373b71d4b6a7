/*
 * Logs a trash click, opens the recycle bin screen and closes the user menu screen.
 */
package com.obnevio.lightnote.ui

import android.view.View
import intents.DialogHelper
import com.obnevio.lightnote.util.LightNoteTracker

/**
 * 菜单回收站项 click 监听器
 */
class RecycleBinMenuClickListener(private val activity: UserInfoMainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        LightNoteTracker.track {
            category = "menu"
            action = "menu_click"
            label = "trash"
            type = "click"
        }
        activity.startActivity(DialogHelper.newIntent(activity, RecycleBinActivity::class.java))
        // Finishing last drops the menu screen, so going back from the bin skips it.
        activity.finish()
    }
}
