/*
 * Runs one participant update for a thread off the main thread and reports the outcome. The
 * constructor fixes the account, thread and callback, and the list of people to remove starts out
 * empty until setParticipantsToRemove sets it. doInBackground takes a message store connection
 * from the account's session and sends the change with the account's auth token. It keeps any
 * exception in failure, and onPostExecute hands failure and the result to the callback together.
 */
package com.evernote.messaging;

import android.os.AsyncTask;

import com.evernote.asynctask.AsyncCallback;
import com.evernote.client.Account;
import com.evernote.client.ConnectionHandle;
import com.evernote.client.EvernoteService;

import java.util.ArrayList;
import java.util.List;

import app.log.AppLogger;
import messagestore.MessageStoreClient;

/**
 * Removes people from a thread through the message store. The result is true once the store took
 * the change; a failure goes to the callback as its error.
 */
public class UpdateParticipantsAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private static final AppLogger LOG = AppLogger.forClass(UpdateParticipantsAsyncTask.class);

    private final Account account;
    private final Long threadId;
    private final AsyncCallback callback;
    private List<Long> participantsToRemove = new ArrayList<>();
    private Exception failure;

    public UpdateParticipantsAsyncTask(Account account, Long threadId, AsyncCallback callback) {
        this.account = account;
        this.threadId = threadId;
        this.callback = callback;
    }

    public void setParticipantsToRemove(List<Long> participantsToRemove) {
        this.participantsToRemove = participantsToRemove;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ConnectionHandle<MessageStoreClient> connection = null;
        try {
            connection = EvernoteService.getSessionForAccount(account).getMessageStoreSyncConnection();
            connection.getClient().updateParticipants(account.getInfo().getAuthToken(), threadId, participantsToRemove);
            return true;
        } catch (Exception e) {
            LOG.logError("Couldn't remove participants", e);
            failure = e;
            // On failure the result is null, not false, so the callback gets a null result
            // alongside the exception.
            return null;
        } finally {
            // The connection is released whether the call worked or threw; it stays null if
            // getting it failed.
            if (connection != null) {
                connection.release();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        callback.onResult(failure, done);
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled();
    }
}
