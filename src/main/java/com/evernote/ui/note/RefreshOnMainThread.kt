/*
 * Applies a refresh result on the main thread: equal content only updates note info and reports up
 * to date unless showFallback is set, while changed content reloads the note.
 */
package com.evernote.ui.note

internal class RefreshOnMainThread(
        private val task: SmartNoteRefreshTask, private val sameContent: Boolean
) : Runnable {
    override fun run() {
        if (sameContent) {
            task.fragment.updateNoteInfo()
            if (!task.showFallback) {
                task.fragment.onNoteUpToDate()
            }
        } else {
            task.fragment.reloadNote()
        }
    }
}
