/*
 * Click handler in the notebook name dialog that opens the tier carousel for the PLUS service
 * level, with the OFFLINE feature highlighted and a fixed source label. It does nothing when the
 * dialog's activity is null; otherwise it builds and starts the intent from the dialog's account
 * and activity.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evernote.client.Account;

import app.note.ServiceLevel;

class NotebookUpgradeClickListener implements View.OnClickListener {
    final NotebookNameDialog host;

    NotebookUpgradeClickListener(NotebookNameDialog notebookNameDialog) {
        this.host = notebookNameDialog;
    }

    @Override
    public void onClick(View view) {
        if (this.host.activity != null) {
            Activity activity = this.host.activity;
            Activity activity2 = this.host.activity;
            Account account = this.host.account;
            ServiceLevel serviceLevel = ServiceLevel.PLUS;
            Intent createIntent = TierCarouselActivity.createIntent(account, activity2, true, serviceLevel,
                    "rglr_notebook_creation_dialog_DRDNOTE-24611_plus");
            TierCarouselActivity.addHighlightedFeatureToIntent(createIntent, "OFFLINE");
            activity.startActivity(createIntent);
        }
    }
}
