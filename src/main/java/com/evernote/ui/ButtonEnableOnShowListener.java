/*
 * When the dialog is shown, disables its positive button, tries to open the soft keyboard on the
 * text field, and registers a NoteListDialogHelper.Listener as a text watcher filtered by
 * tagNameFilter. The listener is built from the fragment, tag guid, field and text view, and is
 * given the button after it has been registered.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ViewUtil;

class ButtonEnableOnShowListener implements DialogInterface.OnShowListener {
    final AlertDialog dialog;
    final EvernoteFragment fragment;
    final EditText textField;
    final String tagGuid;
    final TextView view;

    ButtonEnableOnShowListener(AlertDialog alertDialog, EditText editText, EvernoteFragment evernoteFragment, String str, TextView textView) {
        this.dialog = alertDialog;
        this.textField = editText;
        this.fragment = evernoteFragment;
        this.tagGuid = str;
        this.view = textView;
    }

    public void onShow(DialogInterface dialogInterface) {
        // The positive button starts disabled as soon as the dialog appears.
        Button button = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setEnabled(false);
        try {
            // Keyboard failures are swallowed so the watcher is still attached.
            NetworkUtils.showSoftKeyboard(this.textField, 200);
        } catch (Exception unused) {
        }
        NoteListDialogHelper.Listener listener = new NoteListDialogHelper.Listener(this.fragment, this.tagGuid, this.textField, this.view);
        ViewUtil.addTextWatcher(this.textField, listener, NoteListDialogHelper.tagNameFilter);
        listener.button = button;
    }
}
