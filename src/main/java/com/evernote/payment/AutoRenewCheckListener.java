/*
 * Handles toggling the auto-renew checkbox. It asks the fragment to refresh bundle products, then
 * prices, then SKU period texts, and then logs an agree or disagree analytics event that matches
 * the new checked state.
 */
package com.evernote.payment;

import android.widget.CompoundButton;

import com.evernote.client.tracker.AnalyticsTracker;

class AutoRenewCheckListener implements CompoundButton.OnCheckedChangeListener {

    final NewPaymentFragment fragment;

    AutoRenewCheckListener(NewPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        fragment.refreshBundleProducts();
        fragment.refreshPriceViews();
        NewPaymentFragment.updateSkuPeriodTexts(fragment);
        if (isChecked) {
            AnalyticsTracker.trackEvent("payment", "agree_autorenew_agreement", "android", null);
        } else {
            AnalyticsTracker.trackEvent("payment", "disagree_autorenew_agreement", "android", null);
        }

    }

}
