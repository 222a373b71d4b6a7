package com.evernote.ui.helper;

import android.content.Context;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.obnevio.lightnote.R;

/**
 * The app's alert dialogs: an AppCompat alert dialog whose buttons take the app's colours when it
 * shows. Subclasses restyle it in {@link #styleDialog(AlertDialog)}.
 */
public class ENAlertDialogBuilder extends AlertDialog.Builder {

    public ENAlertDialogBuilder(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        dialog.setOnShowListener(d -> styleDialog(dialog));
        return dialog;
    }

    /** Colours the dialog's buttons; runs each time the dialog shows. */
    protected void styleDialog(AlertDialog dialog) {
        int color = ContextCompat.getColor(getContext(), R.color.en_alert_dialog_button);
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTextColor(color);
            }
        }
    }
}
