/*
 * On click, shows the feature dialog for the AI channel through the fragment's child fragment
 * manager, so the dialog is hosted by that fragment.
 */
package com.evernote.ui.tiers;

import android.view.View;

import com.obnevio.paywall.dialog.FeatureDialog;
import com.obnevio.paywall.model.FeatureInfo;

class FeatureInfoClickListener implements View.OnClickListener{
    final TierExplanationFragment fragment;

    FeatureInfoClickListener(TierExplanationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FeatureDialog.showForChannel(this.fragment.getChildFragmentManager(), FeatureInfo.FeatureChannel.AI);
    }
}
