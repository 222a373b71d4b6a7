package com.evernote.asynctask;

import android.os.AsyncTask;

import com.evernote.client.Account;
import com.evernote.client.NotebookRecord;

/**
 * Reads a linked notebook's record (owner id and web prefix) off the main thread, for building a
 * note link, and hands it or the failure to the callback.
 */
public class NoteLinkAsyncTask extends AsyncTask<Void, Void, NotebookRecord> {
    private final Account account;
    private final String linkedNotebookGuid;
    private final AsyncCallback<NotebookRecord> callback;
    private Exception error;

    public NoteLinkAsyncTask(Account account, String linkedNotebookGuid, AsyncCallback<NotebookRecord> callback) {
        this.account = account;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.callback = callback;
    }

    @Override
    protected NotebookRecord doInBackground(Void... params) {
        try {
            return account.getProviderHelper().getNotebookRecord(linkedNotebookGuid);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(NotebookRecord result) {
        callback.onResult(error, result);
    }

    @Override
    protected void onCancelled(NotebookRecord result) {
        callback.onCancelled();
    }

    /** Starts the task on the shared thread pool. */
    public void d() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
