/*
 * On any button of its dialog, removes dialog 2135 from the NoteListFragment and then finishes the
 * hosting activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteListRemoveDialogListener implements DialogInterface.OnClickListener {
    final NoteListFragment fragment;

    NoteListRemoveDialogListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.betterRemoveDialog(2135);
        fragment.finishActivity();
    }
}
