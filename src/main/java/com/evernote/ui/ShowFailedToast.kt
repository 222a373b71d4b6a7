/*
 * Shows a short failure toast unless the sync task's activity is already finishing; the task posts
 * it to the UI thread when a sync fails.
 */
package com.evernote.ui

import android.view.Gravity
import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R

internal open class ShowFailedToast(private val task: SyncBusinessNotebook) : Runnable {
    /**
     * 操作失败...
     */
    override fun run() {
        if (!task.owner.activity.isFinishing) {
            ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY)
        }
    }
}
