/*
 * Handles the Plus tier's purchase button: logs the click and asks the fragment to show the
 * billing period picker for Plus, passing true as the second argument.
 */
package com.evernote.ui.tiers;

import app.note.ServiceLevel;

import android.view.View;

class PlusPurchaseClickListener implements View.OnClickListener {
    final MultiTierDisplayFragment fragment;
    PlusPurchaseClickListener(MultiTierDisplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        MultiTierDisplayFragment.LOG.logDebug("mPlusTierSummaryListItem - purchase button clicked", null);
        this.fragment.showPeriodicitySelectionDialog(ServiceLevel.PLUS, true);
    }
}
