/*
 * Blocks on HomeActivity.notifyLock until the activity's adsFlowDone flag is set, so it has to run
 * off the UI thread. It then posts to the UI thread. If mainReady is already true it calls
 * continueAfterPrivacy; otherwise it sets pendingMainRedirect.
 */
package com.evernote.ui;

class HomeActivityWaitRunnable implements Runnable {
    final HomeActivity activity;

    HomeActivityWaitRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    public void run() {
        Object obj = HomeActivity.notifyLock;
        synchronized (obj) {
            // Blocks until the ads flow is done, then continues on the UI thread
            try {
                // Waking needs a notify on notifyLock; the loop re-checks adsFlowDone after every
                // wake-up, including spurious ones.
                while (!this.activity.adsFlowDone)
                    obj.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // mainReady is read on the UI thread, where it decides between continuing now and
            // marking the redirect as pending.
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (HomeActivityWaitRunnable.this.activity.mainReady) {
                        HomeActivity.continueAfterPrivacy(HomeActivityWaitRunnable.this.activity);
                    } else {
                        HomeActivityWaitRunnable.this.activity.pendingMainRedirect = true;
                    }
                }
            });
        }
    }
}
