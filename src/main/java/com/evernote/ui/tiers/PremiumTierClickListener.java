/*
 * Handles a tap on the Premium tier summary item: logs it and asks the fragment to show the
 * detailed feature list for Premium.
 */
package com.evernote.ui.tiers;

import app.note.ServiceLevel;

import android.view.View;

class PremiumTierClickListener implements View.OnClickListener {
    final MultiTierDisplayFragment fragment;

    PremiumTierClickListener(MultiTierDisplayFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(final View view) {
        MultiTierDisplayFragment.LOG.logDebug("mPremiumTierSummaryListItem - onClick called", null);
        this.fragment.showDetailedFeatureList(ServiceLevel.PREMIUM);
    }
}
