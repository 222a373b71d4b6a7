/*
 * Finishes the standard dialog activity whenever its dialog is cancelled, so a cancelled dialog
 * leaves no activity behind.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class StandardDialogCancelListener implements DialogInterface.OnCancelListener {

    final StandardDialogActivity activity;

    StandardDialogCancelListener(StandardDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
