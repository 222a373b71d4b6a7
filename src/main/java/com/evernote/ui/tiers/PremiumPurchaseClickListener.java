/*
 * Handles the Premium tier's purchase button: logs the click and asks the fragment to show the
 * billing period picker for Premium, passing true as the second argument.
 */
package com.evernote.ui.tiers;

import app.note.ServiceLevel;

import android.view.View;

class PremiumPurchaseClickListener implements View.OnClickListener{
    final MultiTierDisplayFragment fragment;

    PremiumPurchaseClickListener(MultiTierDisplayFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(final View view) {
        MultiTierDisplayFragment.LOG.logDebug("mPremiumTierSummaryListItem - purchase button clicked", null);
        this.fragment.showPeriodicitySelectionDialog(ServiceLevel.PREMIUM, true);
    }
}
