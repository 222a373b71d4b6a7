/*
 * Treats cancelling the offline dialog as declining offline access. It still links the owning
 * listener's notebook at META level, then dismisses the dialog.
 */
package com.evernote.ui.notebook;

import android.content.DialogInterface;

import types.ShareLevel;

class OfflineDialogCancelListener implements DialogInterface.OnCancelListener {
    final AddToListClickListener this$1;

    OfflineDialogCancelListener(AddToListClickListener this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.this$1.fragment.linkSharedNotebook(this.this$1.record, ShareLevel.META);
        dialog.dismiss();
    }
}
