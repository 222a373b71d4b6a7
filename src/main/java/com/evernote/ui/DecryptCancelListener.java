/*
 * Cancelling the decryption progress dialog cancels the fragment's pending background task and
 * logs any failure.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class DecryptCancelListener implements DialogInterface.OnCancelListener {
    final NewNoteFragment newNoteFragment;

    DecryptCancelListener(NewNoteFragment newNoteFragment) {
        this.newNoteFragment = newNoteFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        try {
            if (this.newNoteFragment.backgroundTask != null) {
                // Passing true asks the task to interrupt itself if it is running. Clearing the
                // field afterwards makes a second cancel do nothing.
                this.newNoteFragment.backgroundTask.cancel(true);
                this.newNoteFragment.backgroundTask = null;
            }
        } catch (Exception e) {
            NewNoteFragment.LOG.logError("DLG_PROGRESS_DECRYPT::onCancel", e);
        }
    }
}
