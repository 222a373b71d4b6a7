/*
 * Deferred task that shows a snackbar naming the notebook the user joined, inside the note list
 * fragment's container.
 */
package com.evernote.ui;

import com.evernote.util.SnackbarUtils;
import com.obnevio.lightnote.R;

class JoinedNotebookRunnable implements Runnable {

    final NoteListFragment fragment;
    final String notebookName;

    JoinedNotebookRunnable(NoteListFragment fragment, String notebookName) {
        this.fragment = fragment;
        this.notebookName = notebookName;
    }

    @Override
    public void run() {
        // If the fragment has detached by the time the task runs, nothing is shown, since the
        // message string comes from its activity.
        if (!fragment.isAttachedToActivity()) {
            return;
        }

        String message = fragment.mActivity.getString(R.string.joined_notebook_x, notebookName);
        SnackbarUtils.showSnackbar(fragment.listContainer2, message, null, null, 0);
    }
}
