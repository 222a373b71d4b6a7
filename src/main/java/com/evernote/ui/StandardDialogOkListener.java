/*
 * Dialog button handler that clears the given activity's state through ActivityUtils and then
 * finishes it; the dialog activity argument is not stored, and the button index is ignored.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.evernote.common.util.ActivityUtils;

class StandardDialogOkListener implements DialogInterface.OnClickListener {

    final Activity activity;

    StandardDialogOkListener(StandardDialogActivity dialogActivity, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ActivityUtils.clearState(activity);
        activity.finish();
    }
}
