package com.evernote.ui.tiers;

import android.view.View;

/**
 * The multi-tier display's dismiss button: it closes the screen that shows the tiers.
 */
class DismissClickListener implements View.OnClickListener {
    final MultiTierDisplayFragment fragment;

    DismissClickListener(MultiTierDisplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.mActivity != null) {
            fragment.mActivity.finish();
        }
    }
}
