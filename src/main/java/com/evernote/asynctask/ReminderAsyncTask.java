package com.evernote.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.ReminderUtil;

import app.log.AppLogger;

/**
 * Changes a note's reminder on a background thread: sets its due date, marks it done or not done,
 * or clears it. The note is marked dirty so it syncs, the callback hears how it went on the main
 * thread, and the reminder alarm is set again.
 */
public class ReminderAsyncTask extends AsyncTask<Void, Void, Exception> {
    protected static final AppLogger LOG = AppLogger.forClass(ReminderAsyncTask.class);

    /** The type flag of a task reminder, as reminder notifications carry it. */
    public static final int TASK_FLAG = 1;

    /** Where a reminder moves to in the reminder order. */
    public enum ReminderPosition { TOP }

    private final Context context;
    private final Account account;
    private final String guid;
    @Nullable
    private final String linkedNotebookGuid;
    @SuppressWarnings("rawtypes")
    @Nullable
    private final AsyncCallback callback;
    private ContentValues values;

    @SuppressWarnings("rawtypes")
    public ReminderAsyncTask(Context context, Account account, String guid, @Nullable String linkedNotebookGuid, @Nullable AsyncCallback callback) {
        this.context = context;
        this.account = account;
        this.guid = guid;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.callback = callback;
    }

    private static Uri notesUri(@Nullable String linkedNotebookGuid) {
        return linkedNotebookGuid == null ? ProviderUris.Notes.notesUri : ProviderUris.LinkedNotes.linkedNotesUri;
    }

    /** Writes the values to the note's row, marking it dirty. */
    static void write(Account account, String guid, @Nullable String linkedNotebookGuid, ContentValues values) {
        values.put("dirty", 1);
        account.getTimer().update(notesUri(linkedNotebookGuid), values, "guid=?", new String[]{guid});
    }

    private void run(ContentValues values) {
        this.values = values;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Sets the due time; a new reminder also takes its place in the reminder order now. */
    public void scheduleAt(long dueTime, boolean sync, boolean notify, boolean isNew) {
        ContentValues v = new ContentValues();
        v.put("task_due_date", dueTime);
        v.put("task_complete_date", 0);
        if (isNew) {
            v.put("task_date", System.currentTimeMillis());
        }
        run(v);
    }

    public void changeDueDate(long dueTime, boolean sync, boolean notify, boolean isNew) {
        scheduleAt(dueTime, sync, notify, isNew);
    }

    public void complete(boolean sync, boolean notify) {
        ContentValues v = new ContentValues();
        v.put("task_complete_date", System.currentTimeMillis());
        run(v);
    }

    public void markDone(boolean sync, boolean notify) {
        complete(sync, notify);
    }

    public void markUndone(boolean sync, boolean notify) {
        ContentValues v = new ContentValues();
        v.put("task_complete_date", 0);
        run(v);
    }

    /** Removes the reminder; marked done instead when asked. */
    public void clear(boolean sync, boolean notify, boolean markAsDone) {
        ContentValues v = new ContentValues();
        if (markAsDone) {
            v.put("task_complete_date", System.currentTimeMillis());
        } else {
            v.put("task_date", 0);
            v.put("task_due_date", 0);
            v.put("task_complete_date", 0);
        }
        run(v);
    }

    public void removeReminder(boolean sync, boolean notify, boolean markAsDone) {
        clear(sync, notify, markAsDone);
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            write(account, guid, linkedNotebookGuid, values);
            return null;
        } catch (Exception e) {
            LOG.logError("reminder change failed for " + guid, e);
            return e;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Exception error) {
        if (error == null) {
            ReminderUtil.notifyRemindersChanged(context);
        }
        if (callback != null) {
            callback.onResult(error, null);
        }
    }

    /** Marks a note's reminder done, on the calling thread. */
    public static void markReminderDone(Context context, Account account, String guid, @Nullable String linkedNotebookGuid,
                                        boolean sync, boolean notify) {
        ContentValues v = new ContentValues();
        v.put("task_complete_date", System.currentTimeMillis());
        write(account, guid, linkedNotebookGuid, v);
        ReminderUtil.notifyRemindersChanged(context);
    }

    /**
     * Moves a note's reminder in the reminder order, on the calling thread: its order time becomes
     * orderTime (the top of the list has the latest).
     */
    public static void updateReminder(Context context, Account account, String noteGuid, @Nullable String linkedNotebookGuid,
                                      ReminderPosition position, boolean sync, boolean notify, long orderTime,
                                      String movedGuid, long dueTime) {
        ContentValues v = new ContentValues();
        v.put("task_date", orderTime);
        write(account, noteGuid, linkedNotebookGuid, v);
    }
}
