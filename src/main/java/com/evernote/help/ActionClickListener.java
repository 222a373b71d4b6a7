package com.evernote.help;

import android.content.DialogInterface;
import android.view.View;

/** The action button of a tutorial dialog: its button listener hears a positive click, then it closes. */
class ActionClickListener implements View.OnClickListener {
    final TutorialDialog dialog;

    ActionClickListener(TutorialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.buttonListener != null) {
            dialog.buttonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        dialog.dismiss();
    }
}
