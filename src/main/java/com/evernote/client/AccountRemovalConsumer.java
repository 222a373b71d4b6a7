/*
 * Marks an account's sync as finished: it removes the account from the syncing set and posts a
 * completion event. Both steps run under the shared accounts lock, so other code holding that lock
 * sees them together.
 */
package com.evernote.client;


import io.reactivex.functions.Consumer;

class AccountRemovalConsumer implements Consumer {
    AccountRemovalConsumer(SyncService.SyncRequest request) {
    }

    @Override
    public void accept(Object o) throws Exception {
        Account account = (Account) o;
        synchronized (SyncService.ACCOUNTS_LOCK) {
            SyncService.syncingAccounts.remove(account);
            SyncService.postSyncEvent(new SyncEvent.AccountSyncCompleted(account), false);
        }
    }
}
