/*
 * After an attachment step, checks whether the note is full. If it is, shows dialog 3430, clears
 * the attachment-in-progress flag and refreshes the rich text. Otherwise it does nothing.
 */
package com.evernote.ui;

import io.reactivex.functions.Action;

class NewNoteActionRunnable implements Action {
    final NewNoteFragment newNoteFragment;

    NewNoteActionRunnable(NewNoteFragment newNoteFragment) {
        this.newNoteFragment = newNoteFragment;
    }

    @Override
    public void run() throws Exception {
        if (this.newNoteFragment.isNoteFull()) {
            this.newNoteFragment.betterShowDialog(3430);
            this.newNoteFragment.attachmentInProgress = false;
            this.newNoteFragment.refreshRichText();
        }
    }
}
