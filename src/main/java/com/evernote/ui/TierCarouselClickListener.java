/*
 * On click, restarts the landing tier view's animations with argument 0, but only when that view
 * exists and the activity is not in a selection.
 */
package com.evernote.ui;

import android.view.View;

class TierCarouselClickListener implements View.OnClickListener {
    final TierCarouselActivity activity;

    TierCarouselClickListener(TierCarouselActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.landingTierView != null && !this.activity.inSelection) {
            this.activity.landingTierView.startAnimations(0L);
        }
    }
}
