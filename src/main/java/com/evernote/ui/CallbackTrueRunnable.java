/*
 * Delivers a true result to the callback held by a NewNoteFragmentHolder, on whatever thread runs
 * it.
 */
package com.evernote.ui;

class CallbackTrueRunnable implements Runnable {
    final NewNoteFragment.NewNoteFragmentHolder holder;

    CallbackTrueRunnable(NewNoteFragment.NewNoteFragmentHolder newNoteFragmentHolder) {
        this.holder = newNoteFragmentHolder;
    }

    public void run() {
        this.holder.callback.onResult(true);
    }
}
