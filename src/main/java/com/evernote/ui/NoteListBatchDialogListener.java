/*
 * Dialog click handler that closes the NoteListFragment's dialog with id 2103 through
 * betterRemoveDialog, whichever button was pressed.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import java.util.HashMap;

class NoteListBatchDialogListener implements DialogInterface.OnClickListener {
    final NoteListFragment fragment;

    NoteListBatchDialogListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.betterRemoveDialog(2103);
        new HashMap<Object, Object>();
        new HashMap<Object, Object>();
    }
}
