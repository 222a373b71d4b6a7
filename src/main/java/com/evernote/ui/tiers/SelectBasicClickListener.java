/*
 * Handles the select Basic button: records the choice through the fragment's tracking and event
 * logging, then opens the tier confirmation screen for Basic.
 */
package com.evernote.ui.tiers;

import app.note.ServiceLevel;

import android.view.View;

class SelectBasicClickListener implements View.OnClickListener{
    final TierExplanationFragment fragment;

    SelectBasicClickListener(TierExplanationFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(final View view) {
        TierExplanationFragment.LOG.logDebug("configureCallToActionButtons - Select Basic button clicked", null);
        this.fragment.trackSelection("selected_basic_expanded");
        this.fragment.logTierSelectionEvent("select_basic", "selected_basic");
        // No internal SKU is passed for Basic; 34215 is the request code that comes back with the
        // confirmation screen's result.
        this.fragment.startActivityForResult(TierSuccessConfirmationActivity.createIntent(this.fragment.mActivity, this.fragment.getAccount(), ServiceLevel.BASIC, (String)null, this.fragment.commerceOfferCode), 34215);
    }
}
