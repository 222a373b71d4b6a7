/*
 * Alert dialog builder that, after the base styling, sets the text of the dialog's positive button
 * (button1) to the grey text color.
 */
package com.evernote.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.lightnote.R;

public class ExitConfirmDialogBuilder extends ENAlertDialogBuilder {

    public ExitConfirmDialogBuilder(Context context) {
        super(context);
    }

    @Override
    protected void styleDialog(AlertDialog dialog) {
        super.styleDialog(dialog);
        // Any failure here is logged and skipped, so the dialog keeps the base styling.
        try {
            int color = ContextCompat.getColor(getContext() , R.color.en_text_grey);
            View button1 = dialog.findViewById(android.R.id.button1);
            // The instanceof test also rejects null when the dialog has no positive button.
            if (button1 instanceof Button) {
                ((Button)button1).setTextColor(color);
            }
        } catch (Exception e) {
            Log.e("ExitConfirm", "styleLollipopDialog", e);
        }
    }

}
