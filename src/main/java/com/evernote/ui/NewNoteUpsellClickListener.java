/*
 * Upsell click handler that opens the AI pack payment flow for a fixed offer, then empties and
 * hides the upsell container.
 */
package com.evernote.ui;

import android.view.View;

import com.obnevio.paywall.dialog.AiPackPayWallController;

class NewNoteUpsellClickListener implements View.OnClickListener {

    final NewNoteFragment fragment;

    NewNoteUpsellClickListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AiPackPayWallController.INSTANCE.openPaymentForOffer(fragment.getHostActivity(), "ctxt_docSearch_sawFile");
        fragment.upsellContainer.removeAllViews();
        fragment.upsellContainer.setVisibility(View.GONE);
        // The accepted event is logged only after the payment flow has been opened.
        NewNoteFragment.trackSawFile(fragment, "accepted_upsell_walnuts");
    }
}
