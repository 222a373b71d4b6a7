/*
 * After an upgrade, starts a sync for the logged-in account, then calls the web activity's
 * purchase callback on the UI thread.
 */
package com.evernote.ui;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;

/**
 * Starts a sync after a successful upgrade and notifies the activity.
 */
class UpgradeSuccessRunnable implements Runnable {
    final WebActivity activity;

    UpgradeSuccessRunnable(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // A logged-out account gets only an error log: no sync and no callback.
            if (!this.activity.getAccount().isLoggedIn()) {
                WebActivity.log.logError("upgradeSuccessCallback - account is not logged in", null);
                return;
            }

            AppAccountInfo evernoteAppAccountInfo = this.activity.getAccount().getInfo();
            SyncService.startSync(EvernoteService.getSession2(this.activity, evernoteAppAccountInfo));
            // The callback is queued only after startSync returns, so a failure there skips it.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpgradeSuccessRunnable.this.activity.postWebPurchaseCallback();
                }
            });
        } catch (Exception e) {
            // Exceptions from the account, session or sync calls are logged and swallowed.
            WebActivity.log.logError("upgradeSuccessCallback - exception thrown: ", e);
        }

    }
}
