/*
 * Background job that shifts reminders in a notebook and then places one note's reminder at the
 * top. It bulk-moves reminders at or after reminderTime, updates the note's reminder under a draft
 * lock and notifies listeners that reminders changed. It then posts to the fragment's UI handler
 * to decrement activeTaskCount, hiding progress when the count reaches zero while the fragment is
 * attached.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.util.ReminderUtil;

import drafts.DraftManager;
import app.log.AppLogger;

import java.io.IOException;

class ReminderBulkMoveRunnable implements Runnable {
    final NoteListFragment fragment;
    final String linkedNotebookGuid;
    final String notebookGuid;
    final String noteGuid;
    final long reminderTime;

    ReminderBulkMoveRunnable(NoteListFragment noteListFragment, long j, String str, String str2, String str3) {
        this.fragment = noteListFragment;
        this.reminderTime = j;
        this.notebookGuid = str;
        this.linkedNotebookGuid = str2;
        this.noteGuid = str3;
    }

    @Override
    public void run() {
        if (NoteListFragment.DEBUG) {
            AppLogger appLogger = NoteListFragment.LOG;
            app.text.TextJoinHelper.appendAndLogInfo(new StringBuilder("bulk moving reminders up if they are >= ")
                    .append(this.reminderTime).append(" for ").append(this.notebookGuid).append(" and linked nb: "),
                    this.linkedNotebookGuid, appLogger, null);
        }
        this.fragment.bulkMoveReminders(this.notebookGuid, this.linkedNotebookGuid, this.reminderTime, false, 5000);
        try {
            // One less than reminderTime plus the 5000 passed to bulkMoveReminders, e.g.
            // reminderTime 1000 gives 5999.
            long j = (this.reminderTime + 5000L) - 1;
            // The lock is taken inside try, so finally always attempts the unlock; a failed unlock
            // is logged, not rethrown.
            DraftManager.getInstance().lock(this.noteGuid);
            ReminderAsyncTask.updateReminder(Evernote.getAppContext(), this.fragment.getAccount(), this.noteGuid, this.linkedNotebookGuid, ReminderAsyncTask.ReminderPosition.TOP, false, false, j, this.noteGuid, j);
            ReminderUtil.notifyRemindersChanged(Evernote.getAppContext());
        } finally {
            try {
                DraftManager.getInstance().unlock(this.noteGuid);
            } catch (IOException e) {
                NoteListFragment.LOG.logWarning("note " + this.noteGuid + "should have been locked but wasn't", e);
            }
        }
        this.fragment.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The decrement and the zero check run together in one posted task.
                fragment.activeTaskCount = fragment.activeTaskCount - 1;
                if (fragment.isAttachedToActivity() && fragment.activeTaskCount == 0) {
                    fragment.showProgress(false);
                }
            }
        });
    }
}
