package com.evernote.ui;

/**
 * Action that calls back into the note fragment.
 */
class RefreshRunnable implements io.reactivex.functions.Action {

    final NewNoteFragment fragment;

    RefreshRunnable(final NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Each run processes the next attachment.
        this.fragment.processNextAttachment();
    }
}
