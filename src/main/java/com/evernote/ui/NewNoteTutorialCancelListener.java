/*
 * Cancelling the new-note tutorial dialog sets the fragment's formattingHighlighted flag to true,
 * the same flag the dialog's button listener sets.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NewNoteTutorialCancelListener implements DialogInterface.OnCancelListener {
    final NewNoteFragment fragment;

    NewNoteTutorialCancelListener(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.fragment.formattingHighlighted = true;
    }
}
