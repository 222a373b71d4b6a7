/*
 * Opens the album screen from the user menu, logs the menu click, then closes the menu screen.
 */
package com.obnevio.lightnote.ui

import android.view.View
import intents.DialogHelper
import com.obnevio.lightnote.activity.MemoGalleryActivity
import com.obnevio.lightnote.util.LightNoteTracker

/**
 * 菜单相册项 click 监听器
 */
class GalleryMenuClickListener(private val activity: UserInfoMainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.startActivity(DialogHelper.newIntent(activity, MemoGalleryActivity::class.java))
        LightNoteTracker.track {
            category = "menu"
            action = "menu_click"
            label = "album"
            type = "click"
        }
        // Finishing last drops the menu screen, so going back from the album skips it.
        activity.finish()
    }
}
