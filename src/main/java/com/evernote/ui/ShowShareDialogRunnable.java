/*
 * Deferred task that logs a show event for the share-notebook dialog, then asks the note list
 * fragment to show the dialog with id 2114.
 */
package com.evernote.ui;

import com.evernote.client.tracker.AnalyticsTracker;

class ShowShareDialogRunnable implements Runnable {

    final NoteListFragment fragment;

    ShowShareDialogRunnable(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AnalyticsTracker.trackEvent("internal_android_show", "NotebookFragment-FDShareNotebookDialog", "", 0L);
        fragment.showDialog(2114);
    }
}
