/*
 * Consumer that runs under SyncService.syncLock, so other holders of that lock see both steps
 * together. It removes a finished account from the active sync set and posts an
 * AccountSyncCompleted event for it.
 */
package com.evernote.client;
import io.reactivex.functions.Consumer;

class SyncSuccessConsumer implements Consumer<Account> {

    final SyncAccountFunction function;

    SyncSuccessConsumer(SyncAccountFunction function) {
        this.function = function;
    }

    @Override
    public void accept(Account account) throws Exception {
        synchronized (SyncService.syncLock) {
            SyncService.activeSyncs.remove(account);
            SyncService.postSyncEvent(new SyncEvent.AccountSyncCompleted(account));
        }
    }
}
