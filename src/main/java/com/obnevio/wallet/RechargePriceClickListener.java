/*
 * Moves the recharge screen's single price selection to the tapped option, highlighting it,
 * clearing the old one and logging the choice.
 */
package com.obnevio.wallet;

import android.view.View;

import com.evernote.client.tracker.AnalyticsTracker;

class RechargePriceClickListener implements View.OnClickListener {

    private final WalletRechargeActivity activity;
    private final int priceIndex;

    RechargePriceClickListener(WalletRechargeActivity activity, int priceIndex) {
        this.activity = activity;
        this.priceIndex = priceIndex;
    }

    @Override
    public void onClick(View view) {
        if (activity.selectedIndex == priceIndex) {
            return;
        }

        // 先选择, 然后再反选
        activity.updatePriceSelection(true, priceIndex);
        // Reads the old selectedIndex, so it must come before the assignment below.
        activity.updatePriceSelection(false, activity.selectedIndex);
        activity.selectedIndex = priceIndex;

        // The label is one-based: index 0 is logged as "1".
        AnalyticsTracker.trackEvent("recharge", "price", String.valueOf(priceIndex + 1), null);
    }
}
