/*
 * Turns cancelling a dialog into a call to the StandardDialogActivity's performAction for the
 * stored activity, passing false for both flags.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Activity activity;
    final StandardDialogActivity dialogActivity;

    DialogCancelListener(StandardDialogActivity dialogActivity2, Activity activity2) {
        this.dialogActivity = dialogActivity2;
        this.activity = activity2;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.dialogActivity.performAction(this.activity, false, false);
    }
}
