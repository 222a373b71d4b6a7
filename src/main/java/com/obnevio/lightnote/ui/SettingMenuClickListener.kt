/*
 * Logs a settings menu click, then opens the settings screen through the helper and finishes the
 * user menu screen, so going back does not lead to it.
 */
package com.obnevio.lightnote.ui

import android.view.View
import intents.DialogHelper
import com.obnevio.lightnote.activity.MemoSettingActivity
import com.obnevio.lightnote.util.LightNoteTracker

class SettingMenuClickListener(private val activity: UserInfoMainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        LightNoteTracker.track {
            category = "menu"
            action = "menu_click"
            label = "settings"
            type = "click"
        }
        DialogHelper.startActivity(activity, MemoSettingActivity::class.java)
        activity.finish()
    }
}
