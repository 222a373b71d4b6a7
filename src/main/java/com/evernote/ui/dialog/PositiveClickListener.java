/*
 * Save button listener: each click asks the owning QuickNoteDialogActivity to save the note
 * through saveNote.
 */
package com.evernote.ui.dialog;

import android.view.View;

class PositiveClickListener
        implements View.OnClickListener {

    final QuickNoteDialogActivity activity;

    PositiveClickListener(QuickNoteDialogActivity noteactivity) {
        activity = noteactivity;
    }

    @Override
    public void onClick(View view) {
        activity.saveNote();
    }

}
