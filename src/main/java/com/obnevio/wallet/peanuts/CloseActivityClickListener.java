/*
 * Closes the pack payment screen when the attached view is tapped, by finishing the activity.
 */
package com.obnevio.wallet.peanuts;

import android.view.View;

class CloseActivityClickListener implements View.OnClickListener {

    private final ResPackPaymentActivity activity;

    CloseActivityClickListener(ResPackPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
