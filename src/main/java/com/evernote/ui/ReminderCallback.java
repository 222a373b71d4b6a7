/*
 * Completes an add-reminder task for the note list. When the fragment is attached, it clears busy
 * and shows a failure toast on cancel or error. On success it logs the reminder time, optionally
 * shows a success toast and refreshes reminders.
 */
package com.evernote.ui;

import android.view.Gravity;
import android.widget.Toast;
import com.evernote.Evernote;
import com.evernote.asynctask.AsyncCallback;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;
import app.log.AppLogger;
import app.text.CommonUtils;
import app.text.DrawingUtils;

class ReminderCallback implements AsyncCallback {
    final NoteListFragment fragment;
    final long reminderTime;
    final boolean showToast;

    ReminderCallback(NoteListFragment fragment, long reminderTime, boolean showToast) {
        this.fragment = fragment;
        this.reminderTime = reminderTime;
        this.showToast = showToast;
    }

    @Override
    public void onCancelled() {
        // A detached fragment gets neither the busy change nor a toast.
        if (this.fragment.isAttachedToActivity()) {
            this.fragment.setBusy(false);
            ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
        }
    }

    @Override
    public void onResult(Exception e, Object result) {
        if (this.fragment.isAttachedToActivity()) {
            this.fragment.setBusy(false);
            int flags = Evernote.runtimeFlags;
            // An error returns early, so reminders are not refreshed and no success toast appears.
            if (e != null) {
                ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                NoteListFragment.LOG.logError("reminder: could not be added", e);
                return;
            }
            AppLogger appLogger = NoteListFragment.LOG;
            StringBuilder message = CommonUtils.newStringBuilder("reminder:");
            DrawingUtils.appendAndLog(message, this.reminderTime, appLogger, null);
            // showToast gates only the success toast; failures always show one.
            if (this.showToast) {
                ToastUtils.showToastWithGravity(R.string.reminder_added, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
            }
            ReminderUtil.refreshReminders();
        }
    }
}
