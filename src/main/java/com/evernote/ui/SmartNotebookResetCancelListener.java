/*
 * On dialog cancel, sets the activity's cancelled flag and clears inProgress; it does not finish
 * the activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class SmartNotebookResetCancelListener implements DialogInterface.OnCancelListener {
    final SmartNotebookSettingsActivity activity;

    SmartNotebookResetCancelListener(SmartNotebookSettingsActivity smartNotebookSettingsActivity) {
        this.activity = smartNotebookSettingsActivity;
    }

    public void onCancel(DialogInterface dialogInterface) {
        this.activity.cancelled = true;
        this.activity.inProgress = false;
    }
}
