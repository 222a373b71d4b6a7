package com.evernote.ui;

import android.view.View;

/**
 * A null text clears the error: the view becomes INVISIBLE but keeps its space, and OK is
 * enabled. A non-null text shows it and disables OK. Nothing happens if the fragment is gone
 * or detached.
 */
class SetTextRunnable implements Runnable {
    final NoteListDialogHelper.NameCheckState holder;
    final String text;

    SetTextRunnable(NoteListDialogHelper.NameCheckState holder, String text) {
        this.holder = holder;
        this.text = text;
    }

    @Override
    public void run() {
        EvernoteFragment f = this.holder.fragmentRef.get();
        if (f != null && f.isAttachedToActivity()) {
            this.holder.errorView.setText(this.text);
            this.holder.errorView.setVisibility(this.text != null ? View.VISIBLE : View.INVISIBLE);
            this.holder.okButton.setEnabled(this.text == null);
        }
    }
}
