package com.evernote.client;

import com.evernote.util.Global;
import com.evernote.util.TaskScheduler;

/** A task to run a foreground sync, used by {@link com.evernote.client.SyncScheduler}.
 */
class ForegroundSyncTask extends TaskScheduler.DataTask<Account> {

    final SyncScheduler scheduler;

    ForegroundSyncTask(SyncScheduler scheduler, int preferredThread, Account data) {
        super(preferredThread, data);
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        // Returns without syncing or rescheduling while the app is hidden.
        if (!Global.visibility().isAppVisible()) {
            // don't bother if user isn't looking
            return;
        }
        // Without attached data, the account that is current at run time is synced.
        Account accountToSync = hasData()
                ? getData()
                : Global.accountManager().getAccount();
        scheduler.syncForeground(accountToSync);
    }
}
