package com.evernote.ui;

/**
 * Posted once the note's shared member count is known: the fragment's menu is built again, so the
 * share item shows the note's sharing state.
 */
class SharedCountRefreshTask implements Runnable {
    final NewNoteFragment noteFragment;

    SharedCountRefreshTask(NewNoteFragment noteFragment) {
        this.noteFragment = noteFragment;
    }

    @Override
    public void run() {
        noteFragment.refreshOptionsMenu();
    }
}
