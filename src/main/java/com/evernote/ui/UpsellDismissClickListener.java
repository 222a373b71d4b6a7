/*
 * Dismissing the upsell empties and hides its container (8 is View.GONE) and tracks
 * "dismissed_upsell"; unlike the accept path, it opens nothing.
 */
package com.evernote.ui;

import android.view.View;

class UpsellDismissClickListener implements View.OnClickListener {
    final NewNoteFragment fragment;

    UpsellDismissClickListener(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.upsellContainer.removeAllViews();
        this.fragment.upsellContainer.setVisibility(8);
        NewNoteFragment.trackSawFile(this.fragment, "dismissed_upsell");
    }
}
