/*
 * Reacts to toggling auto-renew on the pack payment screen. It recomputes prices and period
 * counts, refreshes the balance cost, shows the balance views to match the new state, and then
 * logs agreement or disagreement.
 */
package com.obnevio.wallet.peanuts;

import android.view.View;
import android.widget.CompoundButton;

import com.evernote.client.tracker.AnalyticsTracker;

class AutoRenewCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final ResPackPaymentActivity activity;

    AutoRenewCheckedListener(ResPackPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.refreshPrices();
        activity.refreshPeriodCounts(activity);

        activity.updateBalanceCost();
        activity.balanceCostText.setVisibility(activity.balanceRadio.isChecked() ? View.VISIBLE : View.GONE);
        // The description needs both balance payment and auto-renew, so unchecking auto-renew
        // hides it even with balance selected.
        activity.balanceDesc.setVisibility(activity.balanceRadio.isChecked() && isChecked ? View.VISIBLE : View.GONE);

        if (isChecked) {
            AnalyticsTracker.trackEvent("payment", "agree_autorenew_agreement", "android", null);
        } else {
            AnalyticsTracker.trackEvent("payment", "disagree_autorenew_agreement", "android", null);
        }
    }
}
