package com.evernote.ui.note

import com.evernote.Evernote
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import java.util.Date

internal class ReminderCompleteCallback(private val fragment: SingleNoteFragment) : SingleNoteFragment.ReminderCallback(fragment) {

    override fun onReminderTaskDone(e: Exception?) {
        try {
            // Completion is stamped locally even when the server call failed.
            val reminder = fragment.reminder
            reminder!!.completionDate = Date()
            fragment.updateReminderView()
            if (e != null) {
                ToastUtils.showToastWithGravity(R.string.operation_failed, 1, 0)
                SingleNoteFragment.LOG.logError("reminder: could not be marked complete", e)
            } else {
                SingleNoteFragment.LOG.logDebug("reminder complete", null)
                ToastUtils.showToastWithGravity(R.string.reminder_done, 1, 0)
                Evernote.crashCount
                ReminderUtil.notifyRemindersChanged()
            }
        } catch (e: Exception) {
            SingleNoteFragment.LOG.logDebug("reminder complete error", e)
            fragment.refreshReminder(false)
            ToastUtils.showToastWithGravity(R.string.operation_failed, 1, 0)
        }
    }

}
