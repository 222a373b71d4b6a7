/*
 * On cancel, removes the dialog with id 2135 through the fragment, then finishes the fragment's
 * activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Finishes parent activity after processing dialog cancel.
 */
class NoteListRemoveDialogCancelListener implements DialogInterface.OnCancelListener {
    final NoteListFragment fragment;

    NoteListRemoveDialogCancelListener(final NoteListFragment outer) {
        this.fragment = outer;
    }

    @Override
    public void onCancel(final DialogInterface arg0) {
        this.fragment.betterRemoveDialog(2135);
        this.fragment.finishActivity();
    }
}
