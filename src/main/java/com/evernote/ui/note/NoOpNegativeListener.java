/*
 * Empty negative-button listener, so tapping that button only dismisses the dialog.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class NoOpNegativeListener implements DialogInterface.OnClickListener {

    NoOpNegativeListener(SingleNoteFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
