package com.evernote.ui.note

import android.os.Handler
import android.os.Looper
import com.evernote.note.Reminder
import com.evernote.publicinterface.ProviderUris
import java.util.Date

/**
 * Reads the reminder of the fragment's note from its row, off the main thread, and shows it on
 * the main thread while the fragment is still attached.
 */
internal class ReminderRefreshTask(private val fragment: SingleNoteFragment, private val editable: Boolean) : Runnable {

    override fun run() {
        val guid = fragment.getNoteGuid() ?: return
        val reminder = Reminder()
        try {
            val uri = if (fragment.isLinkedNote) ProviderUris.LinkedNotes.linkedNotesUri else ProviderUris.Notes.notesUri
            fragment.account.noteProvider.query(uri, PROJECTION, "guid=?", arrayOf(guid), null)?.use { c ->
                if (c.moveToFirst()) {
                    reminder.taskOrder = date(c, 0)
                    reminder.dueDate = date(c, 1)
                    reminder.completionDate = date(c, 2)
                }
            }
        } catch (e: Exception) {
            SingleNoteFragment.LOG.logError("reminder could not be read", e)
            return
        }
        Handler(Looper.getMainLooper()).post {
            if (fragment.isAttachedToActivity()) {
                fragment.reminder = reminder
                // A note that cannot be edited shows its reminder but offers no reminder actions.
                if (editable) {
                    fragment.requireActivity().invalidateOptionsMenu()
                }
                fragment.updateReminderView()
            }
        }
    }

    private fun date(c: android.database.Cursor, column: Int): Date? =
            if (c.isNull(column) || c.getLong(column) <= 0) null else Date(c.getLong(column))

    companion object {
        private val PROJECTION = arrayOf("task_date", "task_due_date", "task_complete_date")
    }
}
