package com.evernote.ui;

import com.evernote.ui.tiers.TierPurchasingFragment;

/**
 * Notifies the tier fragment at a position that it is now visible.
 */
class FragmentRefresher implements Runnable {

    final NewTierCarouselActivity activity;

    final int position;

    FragmentRefresher(final NewTierCarouselActivity activity, final int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        // notify the fragment only if it is already instantiated
        final TierPurchasingFragment tpf =
            (TierPurchasingFragment) this.activity.pagerAdapter.getFragmentAt(this.position);
        // getFragment returns null for pages not yet created; those are skipped.
        if (tpf != null) {
            tpf.notifyFragmentIsNowVisible();
        }
    }
}
