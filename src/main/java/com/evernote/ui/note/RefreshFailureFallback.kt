/*
 * Posted after a failed server refresh; reloads the note in the task's fragment.
 */
package com.evernote.ui.note

internal class RefreshFailureFallback(
        private val task: SmartNoteRefreshTask
) : Runnable {
    override fun run() {
        task.fragment.reloadNote()
    }
}
