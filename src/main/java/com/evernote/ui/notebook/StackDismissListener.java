package com.evernote.ui.notebook;

import android.content.DialogInterface;

/**
 * Removes the move-to-stack dialog once it closes, so that the next time it is built with the
 * stacks that exist then.
 */
class StackDismissListener implements DialogInterface.OnDismissListener {
    final NotebookFragment fragment;

    StackDismissListener(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.removeDialog(83);
    }
}
