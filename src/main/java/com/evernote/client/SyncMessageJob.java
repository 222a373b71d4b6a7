/*
 * Scheduled job that queues sending messages for the account whose id matches the job id, falling
 * back to the current account. It returns SUCCESS once the action is queued, without waiting for
 * the send.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import app.log.AppLogger;
import com.evernote.android.job.Job;
import com.evernote.util.Global;

public class SyncMessageJob extends Job {

    private static AppLogger LOGGER = new AppLogger("MessageSyncJob", null);

    @NonNull
    @Override
    protected Job.Result onRunJob(Job.Params params) {
        Account account = Global.accountManager().findAccount(params.getId());
        if (account == null) {
            account = Global.accountManager().getAccount();
        }
        MessageSyncService.enqueueAction(account,
                "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION", null);
        return Job.Result.SUCCESS;
    }
}
