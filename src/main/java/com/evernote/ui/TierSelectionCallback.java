/*
 * Maps each pricing tier choice to animateToTier with the matching ServiceLevel: premium to
 * PREMIUM, basic to BASIC and plus to PLUS.
 */
package com.evernote.ui;

import com.evernote.ui.widget.PricingTierView;

import app.note.ServiceLevel;

class TierSelectionCallback implements PricingTierView.TierSelectionListener {
    final TierCarouselActivity activity;

    TierSelectionCallback(TierCarouselActivity tierCarouselActivity) {
        this.activity = tierCarouselActivity;
    }

    @Override
    public void onPremiumSelected() {
        this.activity.animateToTier(ServiceLevel.PREMIUM);
    }

    @Override
    public void onBasicSelected() {
        this.activity.animateToTier(ServiceLevel.BASIC);
    }

    @Override
    public void onPlusSelected() {
        this.activity.animateToTier(ServiceLevel.PLUS);
    }
}
