/*
 * Clears the fragment's reminder once a remove task finishes, after a failure as well as after
 * success. dueDate and completionDate always go, taskOrder only when keepTaskOrder is false.
 * Success shows the caller's successMessage string resource and notifies reminder listeners;
 * failure shows the failure toast and logs the exception.
 */
package com.evernote.ui.note

import android.view.Gravity
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R

internal class ReminderRemoveCallback(private val fragment: SingleNoteFragment, private val keepTaskOrder: Boolean, private val successMessage: Int) : SingleNoteFragment.ReminderCallback(fragment) {
    override fun onReminderTaskDone(e: Exception?) {
        fragment.reminder.run {
            if (!keepTaskOrder) {
                taskOrder = null
            }
            dueDate = null
            completionDate = null
        }
        fragment.updateReminderView()
        if (e != null) {
            ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
            SingleNoteFragment.LOG.logError("reminder: could not be removed", e)
        } else {
            SingleNoteFragment.LOG.logDebug("reminder removed", null)
            ToastUtils.showToastWithGravity(successMessage, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
            Evernote.crashCount
            ReminderUtil.notifyRemindersChanged()
        }
    }

}
