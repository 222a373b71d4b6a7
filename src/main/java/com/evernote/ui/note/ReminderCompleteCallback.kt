/*
 * Marks the fragment's reminder complete once its task finishes. completionDate is set to now and
 * the view refreshed before the outcome is checked, so the reminder shows as done even when the
 * task reported an error, which then only toasts and logs. Success shows the done toast and
 * notifies reminder listeners.
 */
package com.evernote.ui.note

import android.view.Gravity
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import java.util.Date

internal class ReminderCompleteCallback(private val fragment: SingleNoteFragment) : SingleNoteFragment.ReminderCallback(fragment) {

    override fun onReminderTaskDone(e: Exception?) {
        try {
            val reminder = fragment.reminder
            reminder!!.completionDate = Date()
            fragment.updateReminderView()
            if (e != null) {
                ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                SingleNoteFragment.LOG.logError("reminder: could not be marked complete", e)
            } else {
                SingleNoteFragment.LOG.logDebug("reminder complete", null)
                ToastUtils.showToastWithGravity(R.string.reminder_done, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                Evernote.crashCount
                ReminderUtil.notifyRemindersChanged()
            }
        } catch (e: Exception) {
            // Anything thrown above, such as a missing reminder, makes the fragment refresh its
            // reminder with false and shows the failure toast.
            SingleNoteFragment.LOG.logDebug("reminder complete error", e)
            fragment.refreshReminder(false)
            ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
        }
    }

}
