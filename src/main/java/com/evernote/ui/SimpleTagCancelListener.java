/*
 * Cancelling the dialog removes dialog 1 and finishes SimpleTagSelectionActivity, so the user
 * leaves the screen.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class SimpleTagCancelListener implements DialogInterface.OnCancelListener {
    final SimpleTagSelectionActivity activity;

    SimpleTagCancelListener(SimpleTagSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface d) {
        SimpleTagSelectionActivity.logger.logDebug("finishing activity cancelled", null);
        activity.removeDialog(1);
        activity.finish();
    }
}
