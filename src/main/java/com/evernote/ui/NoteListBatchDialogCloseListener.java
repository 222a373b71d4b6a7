/*
 * Gives a dialog button's press to the note list fragment it was built with, which then takes down
 * its dialog 2103; nothing about the dialog or the button is read.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteListBatchDialogCloseListener implements DialogInterface.OnClickListener {

    final NoteListFragment noteListFragment;

    NoteListBatchDialogCloseListener(NoteListFragment noteListFragment2) {
        this.noteListFragment = noteListFragment2;
    }

    /**
     * Any button removes dialog 2103; which is ignored.
     */
    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.noteListFragment.betterRemoveDialog(2103);
    }
}
