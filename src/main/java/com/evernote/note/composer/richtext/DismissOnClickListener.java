/*
 * Shared stateless listener that closes the dialog whichever button was pressed; the private
 * constructor leaves INSTANCE as the only one.
 */
package com.evernote.note.composer.richtext;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {

    public static final DismissOnClickListener INSTANCE = new DismissOnClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private DismissOnClickListener() {
    }
}
