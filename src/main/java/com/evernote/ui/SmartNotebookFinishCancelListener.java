/*
 * When the dialog is cancelled, logs it, removes dialog 3 through betterRemoveDialog and finishes
 * the activity, so cancelling closes the smart-notebook settings screen.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class SmartNotebookFinishCancelListener implements DialogInterface.OnCancelListener {
    final SmartNotebookSettingsActivity activity;

    SmartNotebookFinishCancelListener(SmartNotebookSettingsActivity smartNotebookSettingsActivity) {
        this.activity = smartNotebookSettingsActivity;
    }

    public void onCancel(DialogInterface dialogInterface) {
        SmartNotebookSettingsActivity.LOG.logDebug("finishing activity cancelled", null);
        this.activity.betterRemoveDialog(3);
        this.activity.finish();
    }
}
