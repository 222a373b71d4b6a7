/*
 * Refreshes prices and period counts whenever a Plus SKU option toggles, and updates the recurring
 * description only when the option becomes checked and SKU data is present.
 */
package com.obnevio.wallet.peanuts;

import android.widget.CompoundButton;

class PlusSkuCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final ResPackPaymentActivity activity;

    PlusSkuCheckedListener(ResPackPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.refreshPrices();
        activity.refreshPeriodCounts(activity);

        if (isChecked && activity.skuData != null) {
            activity.updateRecurringDescription();
        }
    }
}
