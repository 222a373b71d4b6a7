package com.evernote.ui;

/**
 * Header callback bound to a note fragment.
 */
public final class NoteHeaderCallback implements NoteHeaderView.FetchSharedCallback {

    /**
     * Binds this header callback to the given note fragment.
     */
    public NoteHeaderCallback(final NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    public final NewNoteFragment fragment;

}
