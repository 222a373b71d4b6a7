/*
 * Wraps the note fragment's exitAfterSave call in a Runnable so it can be passed wherever one is
 * expected.
 */
package com.evernote.ui;

class NoteFragmentRefreshRunnable implements Runnable {

    final NewNoteFragment noteFragment;

    NoteFragmentRefreshRunnable(NewNoteFragment newNoteFragment) {
        this.noteFragment = newNoteFragment;
    }

    public void run() {
        this.noteFragment.exitAfterSave();
    }
}
