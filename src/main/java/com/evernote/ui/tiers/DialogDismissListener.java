/*
 * Dialog button handler that only dismisses the dialog it is attached to; the fragment passed in
 * is not kept.
 */
package com.evernote.ui.tiers;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    DialogDismissListener(TierPurchasingFragment tierPurchasingFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
