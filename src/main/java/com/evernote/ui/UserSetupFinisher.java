/*
 * Ends the setup screen: hides its progress bar, sets up the account when needed, then returns
 * RESULT_OK and finishes.
 */
package com.evernote.ui;

import android.app.Activity;

import com.evernote.client.AccountUtils;

/**
 * Finishes initial user setup
 */
final class UserSetupFinisher implements Runnable {

    final UserSetupActivity activity;

    UserSetupFinisher(final UserSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.setSmoothProgressBarVisibility(false);
        final UserSetupActivity context = this.activity;
        // Account setup runs only when the activity asks for it and the account has no default
        // notebook yet.
        if (context.needsAccountSetup && context.getAccount().getInfo().getDefaultNotebookGuid() == null) {
            AccountUtils.setupAccount(
                    this.activity, this.activity.getAccount(), false);
        }
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }
}
