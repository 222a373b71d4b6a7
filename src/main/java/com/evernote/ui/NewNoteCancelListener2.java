/*
 * Cancelling the dialog it listens to sets the new note fragment's formattingHighlighted flag to
 * true.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NewNoteCancelListener2 implements DialogInterface.OnCancelListener {
    final NewNoteFragment fragment;

    NewNoteCancelListener2(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    public void onCancel(DialogInterface dialog) {
        this.fragment.formattingHighlighted = true;
    }
}
