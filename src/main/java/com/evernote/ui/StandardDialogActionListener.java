/*
 * Dialog button listener that makes the dialog activity perform its action for the owner activity.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Forwards the button click to the dialog activity.
 */
class StandardDialogActionListener implements DialogInterface.OnClickListener {

    final StandardDialogActivity activity;

    final Activity ownerActivity;

    StandardDialogActionListener(
            final StandardDialogActivity outer,
            final Activity ownerActivity) {
        this.activity = outer;
        this.ownerActivity = ownerActivity;

    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        // Every button leads to performAction with both flags true; which button was pressed is
        // ignored.
        this.activity.performAction(this.ownerActivity, true, true);
    }
}
