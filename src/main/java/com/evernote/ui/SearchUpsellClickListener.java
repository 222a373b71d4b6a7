/*
 * Accepting the search upsell opens the tier carousel for PRO with SEARCH highlighted. It then
 * empties and hides the upsell container (8 is View.GONE) and tracks "accepted_upsell".
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;

import app.note.ServiceLevel;

class SearchUpsellClickListener implements View.OnClickListener {
    final NewNoteFragment fragment;

    SearchUpsellClickListener(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override
    public void onClick(View view) {
        Intent createIntent = TierCarouselActivity.createIntent(this.fragment.getAccount(), this.fragment.mActivity, true, ServiceLevel.PRO, "ctxt_docSearch_sawFile");
        TierCarouselActivity.addHighlightedFeatureToIntent(createIntent, "SEARCH");
        ((EvernoteFragmentActivity) this.fragment.mActivity).startActivity(createIntent);
        this.fragment.upsellContainer.removeAllViews();
        this.fragment.upsellContainer.setVisibility(8);
        NewNoteFragment.trackSawFile(this.fragment, "accepted_upsell");
    }
}
