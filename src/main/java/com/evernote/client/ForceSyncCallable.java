/*
 * Removes the account from the pending list under the accounts lock. It then starts a sync for
 * that account, using the request's service, account and its "messages" extra (true when absent).
 * It returns the account, so a reactive chain can continue with it.
 */
package com.evernote.client;

import java.util.List;
import java.util.concurrent.Callable;

class ForceSyncCallable implements Callable {
   final Account account;
   final SyncService.SyncRequest request;

   ForceSyncCallable(SyncService.SyncRequest request, Account account) {
      this.request = request;
      this.account = account;
   }

   @Override
   public Object call() throws Exception {
      synchronized (SyncService.ACCOUNTS_LOCK) {
         List accounts = SyncService.pendingAccounts;
         accounts.remove(this.account);
      }

      SyncService.SyncRequest request = this.request;
      SyncService.startSync(request.service, this.account, request.account,
            request.intent.getBooleanExtra("messages", true));
      return this.account;
   }
}
