/*
 * Cancelling dialog 2121 hides the keyboard of its text field and then removes the dialog.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.evernote.ui.helper.NetworkUtils;

class RemoveDialogCancelListener implements DialogInterface.OnCancelListener {
    final EditText editText;
    final EvernoteFragment fragment;

    RemoveDialogCancelListener(EditText editText, EvernoteFragment fragment) {
        this.editText = editText;
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A failure to hide the keyboard is swallowed, so the dialog is still removed.
        try {
            NetworkUtils.hideKeyboard(this.editText);
        } catch (Exception e) {
        }
        this.fragment.removeDialog(2121);
    }
}
