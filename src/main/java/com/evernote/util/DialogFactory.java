/*
 * Builds the app's alert dialogs through ENAlertDialogBuilder and switches their buttons on or
 * off. It holds no state.
 */
package com.evernote.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.evernote.ui.helper.ENAlertDialogBuilder;

/** The app's alert dialogs. */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static ENAlertDialogBuilder createBuilder(Context context) {
        return new ENAlertDialogBuilder(context);
    }

    /** Enables or disables one of a shown alert dialog's buttons. */
    public static void setButtonEnabled(Dialog dialog, int which, boolean enabled) {
        // Null when the dialog is not an AlertDialog or has no such button yet, for example before
        // it is shown. In that case nothing changes.
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : null;
        if (button != null) {
            button.setEnabled(enabled);
        }
    }
}
