/*
 * Handles a back click on the new-note screen by hiding the soft keyboard before running the
 * activity's normal back handling.
 */
package com.obnevio.lightnote.activity

import android.view.View
import com.evernote.util.ActivityHelper

class BackClickListener(private val activity: MemoNewNoteActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        ActivityHelper.hideKeyboard(activity)
        activity.onBackPressed()
    }
}
