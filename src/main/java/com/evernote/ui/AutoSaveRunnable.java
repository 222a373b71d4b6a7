/*
 * Runnable that triggers autosave on the activity held by the given holder each time it runs.
 */
package com.evernote.ui;

/**
 * Autosaves a note.
 */
class AutoSaveRunnable implements Runnable {

    final AutoSavingNoteActivity.AutoSaveHolder holder;

    AutoSaveRunnable(final AutoSavingNoteActivity.AutoSaveHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        this.holder.activity.autoSave();
    }
}
