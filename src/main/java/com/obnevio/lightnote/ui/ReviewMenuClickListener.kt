/*
 * Logs a reviews menu click, then opens the review screen through the helper and finishes the user
 * menu screen, so going back does not return there.
 */
package com.obnevio.lightnote.ui

import android.view.View
import intents.DialogHelper
import com.obnevio.lightnote.activity.MemoReviewActivity
import com.obnevio.lightnote.util.LightNoteTracker

class ReviewMenuClickListener(private val activity: UserInfoMainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        LightNoteTracker.track {
            category = "menu"
            action = "menu_click"
            label = "reviews"
            type = "click"
        }
        DialogHelper.startActivity(activity, MemoReviewActivity::class.java)
        activity.finish()
    }
}
