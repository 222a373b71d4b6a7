/*
 * Starts the stored intent from ContractNoUiActivity whenever this Runnable is run.
 */
package com.evernote.ui;

import android.content.Intent;

class StartActivityRunnable implements Runnable {
    final ContractNoUiActivity activity;
    final Intent intent;

    StartActivityRunnable(ContractNoUiActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        this.activity.startActivity(this.intent);
    }
}
