/*
 * Cancel listener for the settings dialog that logs, removes the managed dialog with id 3 and
 * finishes the activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Finishes on cancel.
 */
class PostItCancelListener implements DialogInterface.OnCancelListener {

    final PostItSettingsActivity activity;

    PostItCancelListener(final PostItSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface arg0) {
        PostItSettingsActivity.LOGGER.logDebug("finishing activity cancelled", null);
        // Removing the dialog makes the activity build it afresh if it is shown again.
        this.activity.removeDialog(3);
        this.activity.finish();
    }
}
