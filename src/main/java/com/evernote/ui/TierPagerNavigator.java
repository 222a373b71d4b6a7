/*
 * Moves the tier carousel's view pager to the page of the tier the user picked.
 */
package com.evernote.ui;

import android.support.v4.view.RangedViewPager;

import com.evernote.ui.widget.NewPricingTierView;

import app.note.ServiceLevel;

/**
 * Navigates in view pager by choosing tier to buy.
 */
final class TierPagerNavigator implements NewPricingTierView.TierClickListener {

    final NewTierCarouselActivity activity;

    TierPagerNavigator(final NewTierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPremiumSelected() {
        // The page index is the service level's value minus one, so a level with value 2 lands on
        // page 1.
        this.activity.viewPager.setCurrentItem(ServiceLevel.PREMIUM.getValue() - 1);
    }

    @Override
    public void onBasicSelected() {
        this.activity.viewPager.setCurrentItem(ServiceLevel.BASIC.getValue() - 1);
    }

    @Override
    public void onPlusSelected() {
        this.activity.viewPager.setCurrentItem(ServiceLevel.PLUS.getValue() - 1);
    }

    @Override
    public void onProSelected() {
        final RangedViewPager viewPager = this.activity.viewPager;
        // Pro uses no level lookup; it always goes to the pager's last page, whatever the
        // adapter's count.
        viewPager.setCurrentItem(
                viewPager.getAdapter().getCount() - 1);
    }
}
