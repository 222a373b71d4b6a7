package com.evernote.ui.helper;

import android.app.Activity;

import com.evernote.ui.BetterActivity;

/**
 * The progress dialog of a long task, shown by its id in an activity. Any thread may take it
 * down.
 */
public class ProgressHelper {
    private final Activity activity;
    private final int dialogId;

    public ProgressHelper(Activity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    public void dismiss() {
        if (activity instanceof BetterActivity) {
            activity.runOnUiThread(() -> ((BetterActivity) activity).betterRemoveDialog(dialogId));
        }
    }
}
