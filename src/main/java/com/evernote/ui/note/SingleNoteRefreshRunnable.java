/*
 * Calls refreshNote on the fragment given at construction each time it runs.
 */
package com.evernote.ui.note;

class SingleNoteRefreshRunnable implements Runnable {

    final SingleNoteFragment fragment;

    SingleNoteRefreshRunnable(SingleNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshNote();
    }
}
