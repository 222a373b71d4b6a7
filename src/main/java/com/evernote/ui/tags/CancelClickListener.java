/*
 * Makes the paywall's not-now button dismiss through onBackPressed, so it logs the same cancel
 * event as the back key.
 */
package com.evernote.ui.tags;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    private final GeneralPaywallDialogActivity activity;

    CancelClickListener(GeneralPaywallDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
