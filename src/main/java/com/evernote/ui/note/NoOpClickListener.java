/*
 * Empty click listener, so a button using it only gets the dialog's default dismissal.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    NoOpClickListener(SingleNoteFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
