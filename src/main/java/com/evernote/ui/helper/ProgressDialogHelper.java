package com.evernote.ui.helper;

import com.evernote.ui.EvernoteFragmentActivity;

/**
 * The progress dialog, by its id on the screen, that a long change hands along to show while it
 * runs.
 */
public class ProgressDialogHelper {
    public final EvernoteFragmentActivity activity;
    public final int dialogId;

    public ProgressDialogHelper(EvernoteFragmentActivity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }
}
