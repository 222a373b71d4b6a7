/*
 * Creates the draft and checks permissions and the template, then posts the outcome to
 * DraftSaveResultRunnable on fragment.mHandler.
 */
package com.evernote.ui

import android.content.Intent

internal class DraftSaveRunnable(val fragment: NewNoteFragment<*>, val intent: Intent) : Runnable {
    override fun run() {
        var errorMessage: String? = null
        try {
            fragment.createDraftObject(true)
        } catch (exception: Exception) {
            NewNoteFragment.LOG.logError("Draft creation failure" + exception.toString(), exception)
            errorMessage = exception.toString()
        }
        // isDone is false only when both checks return true. ensureTemplateLoaded is skipped once
        // refreshPermissions returns false. Both checks still run after a draft failure.
        val isDone =
            !(fragment.refreshPermissions(false) && fragment.ensureTemplateLoaded())
        fragment.mHandler.post(DraftSaveResultRunnable(this, isDone, errorMessage))
    }
}
