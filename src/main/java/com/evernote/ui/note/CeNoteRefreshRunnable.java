package com.evernote.ui.note;

/**
 * Wraps refreshRichText as a Runnable so it can be scheduled. It holds the fragment until run.
 */
class CeNoteRefreshRunnable implements Runnable {

    final CeNoteFragment fragment;

    CeNoteRefreshRunnable(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshRichText();
    }
}
