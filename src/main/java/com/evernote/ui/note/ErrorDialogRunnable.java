/*
 * Runnable that shows a one-button dialog with the given message resource each time it runs. It
 * takes the fragment's context when it runs, not at construction, and the button dismisses the
 * dialog through the shared listener.
 */
package com.evernote.ui.note;

import com.evernote.util.DialogFactory;
import com.obnevio.lightnote.R;

public final class ErrorDialogRunnable implements Runnable {

    public final CeNoteFragment fragment;

    public final int messageResId;

    public ErrorDialogRunnable(CeNoteFragment ceNoteFragment, int i) {
        this.fragment = ceNoteFragment;
        this.messageResId = i;
    }

    @Override
    public final void run() {
        DialogFactory.createBuilder(this.fragment.getContext()).setMessage(this.messageResId).setPositiveButton(R.string.convert_rte_failed_ok, DismissDialogListener.INSTANCE).create().show();
    }
}
