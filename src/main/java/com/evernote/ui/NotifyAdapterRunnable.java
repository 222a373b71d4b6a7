/*
 * Refreshes the note list's listAdapter2 through notifyDataSetChanged, and does nothing while that
 * adapter is null.
 */
package com.evernote.ui;

class NotifyAdapterRunnable implements Runnable {
    final NoteListFragment.AdapterNotifier owner;

    NotifyAdapterRunnable(NoteListFragment.AdapterNotifier adapterNotifier) {
        this.owner = adapterNotifier;
    }

    @Override
    public void run() {
        if (this.owner.fragment.listAdapter2 != null) {
            this.owner.fragment.listAdapter2.notifyDataSetChanged();
        }
    }
}
