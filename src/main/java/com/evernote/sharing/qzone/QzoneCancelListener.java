/*
 * Closes the given dialog on a click and does nothing else, so the builder's selected level stays
 * as it was and nothing is published.
 */
package com.evernote.sharing.qzone;

import android.app.Dialog;
import android.view.View;

/**
 * cancel click listener: closes the share dialog without publishing.
 */
class QzoneCancelListener implements View.OnClickListener {
    final YXQzoneDialogBuilder builder;
    final Dialog dialog;

    QzoneCancelListener(YXQzoneDialogBuilder builder, Dialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
