/*
 * Calls reloadNote on the holder's fragment each time it runs. The fragment is looked up at run
 * time.
 */
package com.evernote.ui.note;

class ReloadNoteRunnable implements Runnable {

    final CeNoteFragment.ReloadHolder holder;

    ReloadNoteRunnable(CeNoteFragment.ReloadHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.fragment.reloadNote();
    }
}
