/*
 * Sends the title field's keyboard action to the quick note's text field and puts the cursor at
 * the end of the text.
 */
package com.evernote.ui.dialog;

import android.view.KeyEvent;
import android.widget.TextView;

/** The title's keyboard action moves on to the quick note's text. */
class QuickNoteEditorActionListener implements TextView.OnEditorActionListener {
    final QuickNoteDialogActivity activity;

    QuickNoteEditorActionListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        activity.contentEdit.requestFocus();
        // Putting the selection at length() places the cursor after the last character, so new
        // typing is added to the existing text.
        activity.contentEdit.setSelection(activity.contentEdit.length());
        return true;
    }
}
