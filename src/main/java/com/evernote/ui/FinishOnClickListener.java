/*
 * Dialog click listener that finishes the activity given at construction when any dialog button is
 * tapped.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the activity when a dialog button is tapped.
 */
final class FinishOnClickListener implements DialogInterface.OnClickListener {

    final Activity activity;

    FinishOnClickListener(
            final StandardDialogActivity outer,
            final Activity activity) {
        this.activity = activity;
    }

    /**
     * Every button finishes the activity; the button index i is ignored.
     */
    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        this.activity.finish();
    }
}
