/*
 * Updates the pack payment screen when a tier option is checked or unchecked. Prices and period
 * counts are refreshed on every change. The recurring text, balance cost and balance description
 * appear only for a checked option once SKU data has loaded.
 */
package com.obnevio.wallet.peanuts;

import android.view.View;
import android.widget.CompoundButton;

class PeanutsTierCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final ResPackPaymentActivity activity;

    PeanutsTierCheckedListener(ResPackPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.refreshPrices();
        activity.refreshPeriodCounts(activity);

        if (isChecked && activity.skuData != null) {
            activity.updateRecurringDescription();
            activity.updateBalanceCost();
            activity.balanceCostText.setVisibility(View.VISIBLE);
        } else {
            activity.balanceCostText.setVisibility(View.GONE);
        }

        // The description also needs auto-renew to be checked.
        if (isChecked && activity.skuData != null && activity.recurringCheckBox.isChecked()) {
            activity.balanceDesc.setVisibility(View.VISIBLE);
        } else {
            activity.balanceDesc.setVisibility(View.GONE);
        }
    }
}
