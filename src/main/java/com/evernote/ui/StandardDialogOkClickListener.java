/*
 * OK button handler that records in app prefs that the dialog was shown, runs the activity's OK
 * handling, and then finishes the activity, in that order.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.AppPrefs;

class StandardDialogOkClickListener implements View.OnClickListener {

    final StandardDialogActivity activity;

    StandardDialogOkClickListener(StandardDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AppPrefs.instance.markDialogShown();
        StandardDialogActivity.handleDialogOk(activity);
        activity.finish();
    }
}
