/*
 * Handles a tap on the album menu entry by opening MemoGalleryActivity from the fragment's host
 * activity with no extras, then records a menu click.
 */
package com.obnevio.lightnote.ui

import android.view.View
import com.obnevio.lightnote.activity.MemoGalleryActivity
import com.obnevio.lightnote.util.LightNoteTracker
import intents.DialogHelper

class AlbumClickListener(private val fragment: UserInfoFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // When hostActivity is null no screen opens, but the tracking below still runs.
        fragment.hostActivity?.run {
            startActivity(DialogHelper.createIntent(
                    this,
                    MemoGalleryActivity::class.java,
                    arrayOf()
            ))
        }
        LightNoteTracker.track {
            "menu" id "menu_click"
            label = "album"
            type = "click"
        }
    }

}
