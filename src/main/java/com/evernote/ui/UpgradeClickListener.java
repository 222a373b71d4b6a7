/*
 * Starts the yearly payment flow from the NewTierCarouselActivity upgrade button. It logs a click
 * event, then passes a weak reference to the activity, its commerce offer code and its svip promo
 * code to NewPaymentActivity.startNewPayment.
 */
package com.evernote.ui;

import android.app.Activity;
import android.view.View;

import com.evernote.client.Account;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.payment.NewPaymentActivity;

import java.lang.ref.WeakReference;

class UpgradeClickListener implements View.OnClickListener {
    final NewTierCarouselActivity activity;

    UpgradeClickListener(NewTierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AnalyticsTracker.trackEvent("payment", "click_upgrade_master", "android", null);
        // Only this WeakReference is handed to the payment call, not the activity itself.
        final WeakReference<Activity> reference = new WeakReference<>(activity);
        String str = activity.commerceOfferCode;
        Account acct = activity.getAccount();
        acct.getInfo();
        NewPaymentActivity.startNewPayment(reference, null, str, "paymentIntentExtraYearly",
                null, null, false, null, false, true, activity.svipPromoCode);
    }
}
