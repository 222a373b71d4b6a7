/*
 * Applies DraftSaveRunnable's result on the handler thread. After releasing the load latch and the
 * dialog, it stops if isDone is true. Otherwise a detached fragment leaves drafts. An attached one
 * starts the new note, or shows the error and exits without saving when the draft is missing or an
 * error message exists.
 */
package com.evernote.ui

import android.text.TextUtils
import android.widget.Toast
import com.evernote.util.ToastUtils

internal class DraftSaveResultRunnable(private val draftSave: DraftSaveRunnable, private val isDone: Boolean, private val errorMessage: String?) : Runnable {
    override fun run() {
        val fragment = draftSave.fragment
        // A fresh note is loaded here, so what waits on the load's lock is released, as after a restore.
        fragment.lockLoadLatch.countDown()
        fragment.removeProgressDialog()
        if (isDone) {
            return
        }
        if (!fragment.isAttachedToActivity) {
            fragment.exitDrafts(true)
        } else {
            if (fragment.draft != null && TextUtils.isEmpty(errorMessage)) {
                fragment.startNewNote(draftSave.intent)
                fragment.initNoteHeader()
            } else {
                ToastUtils.ToastBuilder(errorMessage, Toast.LENGTH_LONG).apply {
                    disableRecording()
                }.show()
                fragment.discardUnsavedNoteAndExit()
                fragment.finishActivity()
            }
        }
    }
}
