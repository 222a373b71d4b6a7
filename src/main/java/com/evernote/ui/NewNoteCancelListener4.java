/*
 * When the dialog is cancelled, for example by the back key, sets the fragment's
 * formattingHighlighted flag to true.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NewNoteCancelListener4 implements DialogInterface.OnCancelListener {
    final NewNoteFragment fragment;

    NewNoteCancelListener4(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    public void onCancel(DialogInterface dialogInterface) {
        this.fragment.formattingHighlighted = true;
    }
}
