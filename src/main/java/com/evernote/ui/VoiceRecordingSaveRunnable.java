/*
 * After a voice recording is added to the editor, saves the note with the MediaInsertCallback's
 * sync and save-callback settings, and releases its draft when releaseDraft is set.
 */
package com.evernote.ui;

class VoiceRecordingSaveRunnable implements Runnable {
    final NewNoteFragment.MediaInsertCallback owner;

    VoiceRecordingSaveRunnable(NewNoteFragment.MediaInsertCallback m) {
        this.owner = m;
    }

    @Override
    public void run() {
        NewNoteFragment.LOG.debug("Voice recording added to editor, saving now .. ", null);
        ((NewNoteFragment) owner.outer).saveNote(false, owner.syncNow, owner.saveCallback);
        if (owner.releaseDraft) {
            owner.draft.release();
        }
    }
}
