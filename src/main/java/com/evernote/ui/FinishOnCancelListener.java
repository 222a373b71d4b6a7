/*
 * Dialog cancel listener that finishes the activity given at construction when the dialog is
 * cancelled, for example by the back key.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the activity when the dialog is cancelled.
 */
final class FinishOnCancelListener implements DialogInterface.OnCancelListener {

    final Activity activity;

    /**
     * The StandardDialogActivity argument is not stored; only the second activity is finished.
     */
    FinishOnCancelListener(
            final StandardDialogActivity outer,
            final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
