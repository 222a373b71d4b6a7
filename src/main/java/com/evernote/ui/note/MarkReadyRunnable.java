/*
 * When run, sets the single-note fragment's loadState.ready to true. It never clears the flag.
 */
package com.evernote.ui.note;

class MarkReadyRunnable implements Runnable {

    final SingleNoteFragment fragment;

    MarkReadyRunnable(SingleNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadState.ready = true;
    }
}
