/*
 * Finishes ClaimContactActivity when the dialog it is attached to is cancelled, so cancelling that
 * dialog closes the whole screen.
 */
package com.evernote.ui.landing;

import android.content.DialogInterface;

class ClaimContactCancelListener implements DialogInterface.OnCancelListener {
    final ClaimContactActivity activity;

    ClaimContactCancelListener(ClaimContactActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
