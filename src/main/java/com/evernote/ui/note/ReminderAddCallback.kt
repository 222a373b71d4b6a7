/*
 * Finishes adding a reminder once its task completes. A failure only toasts and logs. Success
 * stamps taskOrder with the chosen date, clears dueDate and completionDate, refreshes the reminder
 * view, tells the fragment, and confirms with a toast.
 */
package com.evernote.ui.note

import android.view.Gravity
import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import java.util.Date

internal class ReminderAddCallback(private val fragment: SingleNoteFragment, private val date: Date?) : SingleNoteFragment.ReminderCallback(fragment) {
    override fun onReminderTaskDone(e: Exception?) {
        if (e != null) {
            ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
            SingleNoteFragment.LOG.logError("reminder: could not be added", e)
        } else {
            val reminder = fragment.reminder!!
            // A null date is rejected only on the success path and after the reminder is read, so
            // the fragment must already hold a reminder, or the !! throws first.
            if (date == null) {
                throw IllegalArgumentException("Use remove(false) to remove a reminder")
            }
            reminder.taskOrder = date
            reminder.dueDate = null
            reminder.completionDate = null
            fragment.updateReminderView()
            fragment.onReminderAdded()
            ToastUtils.showToastWithGravity(R.string.reminder_added, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
            SingleNoteFragment.LOG.logDebug("reminder: added ", null)
        }
    }

}
