/*
 * Scheduled job that queues a message poll for the account matching the job id, or for the current
 * account when none matches. It reports SUCCESS as soon as the action is queued.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import app.log.AppLogger;
import com.evernote.android.job.Job;
import com.evernote.util.Global;

public class SyncMessagePollJob extends Job {
   private static AppLogger LOGGER = new AppLogger("MessagePollSyncJob", null);

   @Override
   @NonNull
   protected Job.Result onRunJob(Job.Params params) {
      Account purse = Global.accountManager().findAccount(params.getId());
      if(purse == null) {
         purse = Global.accountManager().getAccount();
      }

      MessageSyncService.enqueueAction(purse, "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION", null);
      return Job.Result.SUCCESS;
   }
}
