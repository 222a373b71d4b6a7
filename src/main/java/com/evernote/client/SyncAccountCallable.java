/*
 * Callable that syncs one account. It removes the account from SyncService's pending set while
 * holding the shared sync lock, then runs the sync and returns the same account.
 */
package com.evernote.client;

import java.util.concurrent.Callable;

class SyncAccountCallable implements Callable<Account> {

    final SyncAccountFunction function;
    final Account account;

    SyncAccountCallable(SyncAccountFunction function, Account account) {
        this.function = function;
        this.account = account;
    }

    @Override
    public Account call() throws Exception {
        synchronized (SyncService.syncLock) {
            SyncService.pendingSyncs.remove(account);
        }
        // The messages extra defaults to true when the intent does not carry it.
        function.service.syncAccount(account, function.options, function.intent.getBooleanExtra("messages", true));
        return account;
    }
}
