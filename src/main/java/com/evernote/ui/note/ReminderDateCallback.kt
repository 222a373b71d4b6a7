/*
 * Applies a chosen date to the fragment's reminder once its task finishes. taskOrder and dueDate
 * both take the date, completionDate is cleared and the view refreshed whether or not the task
 * failed. On success the note's reminder notification is updated unless skipNotification is set,
 * and reminder listeners are notified.
 */
package com.evernote.ui.note

import android.view.Gravity
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.util.NotificationUtil
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import java.util.Date

internal class ReminderDateCallback(private val fragment: SingleNoteFragment, private val date: Date?, private val skipNotification: Boolean) : SingleNoteFragment.ReminderCallback(fragment) {

    override fun onReminderTaskDone(e: Exception?) {
        val reminder = fragment.reminder!!
        // A null date throws before anything changes, on the success and failure paths alike.
        if (date == null) {
            throw IllegalArgumentException("Use remove(false) to remove a reminder")
        }
        reminder.taskOrder = date
        reminder.dueDate = date
        reminder.completionDate = null
        fragment.updateReminderView()
        Evernote.crashCount
        if (e != null) {
            ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
            SingleNoteFragment.LOG.logError("reminder: could not be added", e)
        } else {
            SingleNoteFragment.LOG.logDebug("reminder: added = $skipNotification $date", null)
            if (!skipNotification) {
                NotificationUtil.updateReminderNotification(fragment.account, fragment.getNoteGuid(), fragment.noteList?.getTitle(0), date)
            }
            ReminderUtil.notifyRemindersChanged()
        }
    }

}
