/*
 * Turns tier choices from the pricing tier view into page changes on the tier carousel's view
 * pager.
 */
package com.evernote.ui;

import app.note.ServiceLevel;

import com.evernote.ui.widget.PricingTierView;

class TierCarouselPagerListener implements PricingTierView.TierSelectionListener {

    final TierCarouselActivity activity;

    TierCarouselPagerListener(TierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPremiumSelected() {
        // The page index is the level's value minus one; for example, a level whose getValue is 2
        // selects page 1.
        activity.viewPager.setCurrentItem(ServiceLevel.PREMIUM.getValue() - 1);
    }

    @Override
    public void onBasicSelected() {
        activity.viewPager.setCurrentItem(ServiceLevel.BASIC.getValue() - 1);
    }


    @Override
    public void onPlusSelected() {
        activity.viewPager.setCurrentItem(ServiceLevel.PLUS.getValue() - 1);
    }
}
