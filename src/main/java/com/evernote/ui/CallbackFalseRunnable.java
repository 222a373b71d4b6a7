/*
 * Delivers a false result to the callback held by a NewNoteFragmentHolder, on whatever thread runs
 * it.
 */
package com.evernote.ui;

class CallbackFalseRunnable implements Runnable {
    final NewNoteFragment.NewNoteFragmentHolder holder;

    CallbackFalseRunnable(NewNoteFragment.NewNoteFragmentHolder newNoteFragmentHolder) {
        this.holder = newNoteFragmentHolder;
    }

    public void run() {
        this.holder.callback.onResult(false);
    }
}
