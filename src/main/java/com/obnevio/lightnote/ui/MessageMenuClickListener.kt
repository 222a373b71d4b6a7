/*
 * Opens the message screen from the user menu and logs a notice click.
 */
package com.obnevio.lightnote.ui

import android.view.View
import intents.DialogHelper
import com.obnevio.lightnote.activity.MemoMessageActivity
import com.obnevio.lightnote.util.LightNoteTracker

/**
 * 菜单消息项 click 监听器
 */
class MessageMenuClickListener(private val activity: UserInfoMainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // The menu screen is not finished here, so going back from messages returns to it.
        DialogHelper.startActivity(activity, MemoMessageActivity::class.java)
        LightNoteTracker.track {
            category = "menu"
            action = "menu_click"
            label = "notice"
            type = "click"
        }
    }
}
