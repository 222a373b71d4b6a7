package com.evernote.ui.note

import com.evernote.Evernote
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R

internal class ReminderRemoveCallback(private val fragment: SingleNoteFragment, private val keepTaskOrder: Boolean, private val successMessage: Int) : SingleNoteFragment.ReminderCallback(fragment) {
    override fun onReminderTaskDone(e: Exception?) {
        // Local fields are cleared before the result is checked, so a failed removal still looks
        // removed.
        fragment.reminder.run {
            // With keepTaskOrder the task order survives; due and completion dates are always
            // cleared.
            if (!keepTaskOrder) {
                taskOrder = null
            }
            dueDate = null
            completionDate = null
        }
        fragment.updateReminderView()
        if (e != null) {
            ToastUtils.showToastWithGravity(R.string.operation_failed, 1, 0)
            SingleNoteFragment.LOG.logError("reminder: could not be removed", e)
        } else {
            SingleNoteFragment.LOG.logDebug("reminder removed", null)
            ToastUtils.showToastWithGravity(successMessage, 1, 0)
            Evernote.crashCount
            ReminderUtil.notifyRemindersChanged()
        }
    }

}
