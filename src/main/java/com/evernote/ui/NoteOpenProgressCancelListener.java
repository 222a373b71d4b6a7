/*
 * When the note-open progress dialog is cancelled, finishes the activity only if the note has not
 * loaded yet. Once noteLoaded is true, a cancel leaves the activity open.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteOpenProgressCancelListener implements DialogInterface.OnCancelListener {

    final NewNoteFragment noteFragment;

    NoteOpenProgressCancelListener(NewNoteFragment newNoteFragment) {
        this.noteFragment = newNoteFragment;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        NewNoteFragment.LOG.logDebug("DLG_NOTE_OPEN_PROGRESS::onCancel", null);
        if (!this.noteFragment.noteLoaded) {
            this.noteFragment.finishActivity();
        }
    }
}
