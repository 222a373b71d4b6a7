package com.evernote.asynctask;

import com.evernote.client.Account;
import com.evernote.client.NotebookRecord;

/**
 * Reads a linked notebook's record (owner id and web prefix) off the main thread, for building a
 * note link, and hands it or the failure to the callback.
 */
public class NoteLinkAsyncTask extends GenericAsyncTask<NotebookRecord> {

    public NoteLinkAsyncTask(Account account, String linkedNotebookGuid, AsyncCallback<NotebookRecord> callback) {
        super(new BackgroundTaskCallback<NotebookRecord>() {
            @Override
            public NotebookRecord runInBackground() {
                return account.getProviderHelper().getNotebookRecord(linkedNotebookGuid);
            }

            @Override
            public void onResult(Exception error, NotebookRecord result) {
                callback.onResult(error, result);
            }

            @Override
            public void onCancelled() {
                callback.onCancelled();
            }
        });
    }

    /** Starts the task on the shared thread pool. */
    public void start() {
        executeOn(null);
    }
}
