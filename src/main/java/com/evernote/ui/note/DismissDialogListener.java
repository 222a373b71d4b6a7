/*
 * Stateless shared click listener that dismisses whichever dialog it is attached to, whatever
 * button was pressed, so one instance can serve every dialog.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    private DismissDialogListener() {

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
