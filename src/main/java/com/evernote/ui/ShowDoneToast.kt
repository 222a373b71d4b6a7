/*
 * Shows a short done toast unless the sync task's activity is finishing; it must run on the UI
 * thread.
 */
package com.evernote.ui

import android.view.Gravity
import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R

internal open class ShowDoneToast(private val task: SyncBusinessNotebook) : Runnable {
    override fun run() {
        if (!task.owner.activity.isFinishing) {
            ToastUtils.showToastWithGravity(R.string.done, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY)
        }
    }
}
