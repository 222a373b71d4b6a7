/*
 * Runnable that calls saveState on the given activity with the flag fixed at construction, so
 * whoever runs it decides when the save happens.
 */
package com.evernote.ui;

/**
 * Manages activity state saving.
 */
class SaveStateRunnable implements Runnable {
    final AutoSavingNoteActivity activity;

    final boolean flag;

    SaveStateRunnable(final AutoSavingNoteActivity activity, final boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void run() {
        this.activity.saveState(this.flag);
    }
}
