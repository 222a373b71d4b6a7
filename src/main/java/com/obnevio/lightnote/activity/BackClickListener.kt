package com.obnevio.lightnote.activity

import android.view.View
import com.evernote.util.ActivityHelper2

class BackClickListener(private val activity: MemoNewNoteActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Hides the keyboard first, then runs the normal back handling.
        ActivityHelper2.hideKeyboard(activity)
        activity.onBackPressed()
    }
}
