/*
 * Cancelling the note download dialog finishes the activity while no note has loaded yet.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class DownloadingNoteCancelListener implements DialogInterface.OnCancelListener {
    final NewNoteFragment newNoteFragment;

    DownloadingNoteCancelListener(NewNoteFragment newNoteFragment) {
        this.newNoteFragment = newNoteFragment;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        NewNoteFragment.LOG.logDebug("DLG_DOWNLOADING_LATEST_NOTE::onCancel", null);
        // Once a note has loaded, cancelling only closes the dialog and the user stays on the
        // note.
        if (!this.newNoteFragment.noteLoaded) {
            this.newNoteFragment.finishActivity();
        }
    }
}
