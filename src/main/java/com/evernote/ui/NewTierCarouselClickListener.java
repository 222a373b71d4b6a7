/*
 * Click listener that replays the landing carousel's tier animation by calling animateTiers with
 * 0.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.ui.widget.NewPricingTierView;

/**
 * Animates the tier view on click unless in selection mode.
 */
class NewTierCarouselClickListener implements View.OnClickListener {

    final NewTierCarouselActivity activity;

    NewTierCarouselClickListener(final NewTierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        final NewPricingTierView tierView = this.activity.landingTierCarousel;
        // Clicks do nothing while the activity is in selection mode or before the carousel view
        // exists.
        if (tierView != null && !this.activity.inSelectionMode) {
            tierView.animateTiers(0L);
        }
    }
}
