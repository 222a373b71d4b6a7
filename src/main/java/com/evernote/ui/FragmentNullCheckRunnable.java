/*
 * When run, only checks that the NewNoteFragment it was built with is non-null, and throws
 * NullPointerException if it is not.
 */
package com.evernote.ui;

import app.log.AppLogger;

import java.util.Objects;

class FragmentNullCheckRunnable implements Runnable {
    final NewNoteFragment fragment;

    FragmentNullCheckRunnable(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    public void run() {
        NewNoteFragment newNoteFragment = this.fragment;
        AppLogger appLogger = NewNoteFragment.LOG;
        Objects.requireNonNull(newNoteFragment);
    }
}
