/*
 * Click handler for a tier offer that opens the tier carousel, first swapping in a configured
 * discount when the SKU is OFFLINE.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.view.View;

import app.note.ServiceLevel;
import paywall.PaywallConfig;

class OfflineDiscountClickListener implements View.OnClickListener {

    final TierOffers.Offer offer;

    OfflineDiscountClickListener(TierOffers.Offer offer) {
        this.offer = offer;
    }

    @Override
    public void onClick(View view) {
        // The offer must be a TierHeader or the cast throws; when no activity is attached, the
        // click does nothing.
        EvernotePreference.TierHeader tierHeader = (EvernotePreference.TierHeader) offer;
        EvernotePreferenceActivity activity = tierHeader.activity;
        if (activity != null) {
            if ("OFFLINE".equals(tierHeader.sku)) {
                String offerId = PaywallConfig.getCode("paywall_discount_offline_notebook");
                // An empty or null code leaves the offer as it is; otherwise the offer object
                // itself is rewritten, so later clicks reuse the new values.
                if (!TextUtils.isEmpty(offerId)) {
                    offer.tier = ServiceLevel.PREMIUM;
                    offer.name = offerId;

                }
            }
            activity.startTierCarousel(offer.tier, offer.name, offer.sku);
        }
    }
}
