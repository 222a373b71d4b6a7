/*
 * Handles a tap on the Plus tier summary item: logs it and asks the fragment to show the detailed
 * feature list for Plus.
 */
package com.evernote.ui.tiers;

import app.note.ServiceLevel;

import android.view.View;

class PlusTierClickListener implements View.OnClickListener{
    final MultiTierDisplayFragment fragment;
    PlusTierClickListener(MultiTierDisplayFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(final View view) {
        MultiTierDisplayFragment.LOG.logDebug("mPlusTierSummaryListItem - onClick called", null);
        this.fragment.showDetailedFeatureList(ServiceLevel.PLUS);
    }
}
