/*
 * Records a trash menu click and then opens RecycleBinActivity from the host activity.
 */
package com.obnevio.lightnote.ui

import android.view.View
import intents.DialogHelper
import com.obnevio.lightnote.util.LightNoteTracker

internal class RecycleBinClickListener(private val fragment: UserInfoFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        LightNoteTracker.track {
            category = "menu"
            action = "menu_click"
            label = "trash"
            type = "click"
        }
        // If there is no host activity, the handler ends quietly here, after the click has already
        // been tracked.
        val activity = fragment.hostActivity ?: return
        activity.startActivity(DialogHelper.createIntent(activity, RecycleBinActivity::class.java, arrayOf()))
    }
}
