/*
 * Moves a note's reminder to the top position, running off the UI thread. It first shifts
 * reminders at or below the given time downward, then updates the note's reminder to the given
 * time minus 5000 while holding the note's draft lock, and notifies reminder listeners. Finally it
 * posts to the UI handler to decrement the fragment's task count and clear busy when that count
 * reaches zero.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.util.ReminderUtil;
import drafts.DraftManager;
import app.log.AppLogger;
import app.text.CommonUtils;

class ReminderMoveRunnable implements Runnable {
    final NoteListFragment fragment;
    final String notebookGuid;
    final String linkedNotebookGuid;
    final String noteGuid;
    final long time;

    ReminderMoveRunnable(NoteListFragment fragment, long time, String notebookGuid, String linkedNotebookGuid, String noteGuid) {
        this.fragment = fragment;
        this.time = time;
        this.notebookGuid = notebookGuid;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.noteGuid = noteGuid;
    }

    public void run() {
        // Only the log line depends on featureEnabled; the move itself always runs.
        if (NoteListFragment.featureEnabled) {
            AppLogger logger = NoteListFragment.LOG;
            app.text.TextJoinHelper.appendAndLogInfo(CommonUtils.newStringBuilder("bulk moving reminders down if they are <= ").append(this.time)
                    .append(" for ").append(this.notebookGuid).append(" and linked nb: "), this.linkedNotebookGuid, logger, null);
        }
        // Shifts reminders at or below time by -5001, so none lands on the note's new time.
        this.fragment.bulkMoveReminders(this.notebookGuid, this.linkedNotebookGuid, this.time, true, -5001);
        try {
            // Places the note 5000 ms below the given time, one above the shift; for example, time
            // 100000 gives 95000.
            long time = this.time - 5000L;
            // The lock is held around the update, and the finally block releases it even if the
            // update throws.
            DraftManager.getInstance().lock(this.noteGuid);
            ReminderAsyncTask.updateReminder(Evernote.getAppContext(), this.fragment.getAccount(), this.noteGuid, this.linkedNotebookGuid, ReminderAsyncTask.ReminderPosition.TOP, false, false, time, this.noteGuid, time);
            ReminderUtil.notifyRemindersChanged(Evernote.getAppContext());
        } finally {
            try {
                // An unlock failure is logged at debug level and otherwise ignored.
                DraftManager.getInstance().unlock(this.noteGuid);
            } catch (Exception e) {
                NoteListFragment.LOG.logDebug(CommonUtils.newStringBuilder("note ").append(this.noteGuid).append("should have been locked but wasn't").toString(), e);
            }
        }
        // activeTaskCount is changed on the UI handler, and busy clears only when the last task
        // finishes with the fragment still attached.
        this.fragment.uiHandler.post(new Runnable() {
            public void run() {
                NoteListFragment noteListFragment = ReminderMoveRunnable.this.fragment;
                noteListFragment.activeTaskCount--;
                if (ReminderMoveRunnable.this.fragment.activeTaskCount == 0 && ReminderMoveRunnable.this.fragment.isAttachedToActivity()) {
                    ReminderMoveRunnable.this.fragment.setBusy(false);
                }
            }
        });
    }
}
