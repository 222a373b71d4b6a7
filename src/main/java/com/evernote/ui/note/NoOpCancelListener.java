/*
 * Empty cancel listener, so cancelling runs no code beyond the dialog's own dismissal.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class NoOpCancelListener implements DialogInterface.OnCancelListener {

    NoOpCancelListener(SingleNoteFragment fragment) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
