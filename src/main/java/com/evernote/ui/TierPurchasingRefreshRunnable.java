/*
 * Deferred task that tells the tier carousel page at a fixed index that it is now visible.
 */
package com.evernote.ui;

import com.evernote.ui.tiers.TierPurchasingFragment;

class TierPurchasingRefreshRunnable implements Runnable {

    final TierCarouselActivity activity;
    final int index;

    TierPurchasingRefreshRunnable(TierCarouselActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        TierPurchasingFragment baseFragment = (TierPurchasingFragment) activity.pagerAdapter.getFragmentAt(index);
        // A null page at that index is skipped; a page that is not a TierPurchasingFragment makes
        // the cast throw.
        if (baseFragment != null) {
            baseFragment.notifyFragmentIsNowVisible();
        }
    }

}
