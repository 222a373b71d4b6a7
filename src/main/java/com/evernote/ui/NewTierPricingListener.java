/*
 * Maps each of the four tier choices from the pricing tier view to an animated move to the
 * matching service level in the carousel activity; the callbacks differ only in the level passed.
 */
package com.evernote.ui;

import app.note.ServiceLevel;

import com.evernote.ui.widget.NewPricingTierView;

class NewTierPricingListener implements NewPricingTierView.TierClickListener {

    final NewTierCarouselActivity activity;

    NewTierPricingListener(NewTierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPremiumSelected() {
        activity.animateToTier(ServiceLevel.PREMIUM);
    }

    @Override
    public void onBasicSelected() {
        activity.animateToTier(ServiceLevel.BASIC);
    }


    @Override
    public void onPlusSelected() {
        activity.animateToTier(ServiceLevel.PLUS);
    }

    @Override
    public void onProSelected() {
        activity.animateToTier(ServiceLevel.PRO);
    }

}
