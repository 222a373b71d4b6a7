package com.evernote.ui;

import android.view.View;

class PromotionCloseClickListener implements View.OnClickListener {
    final PromotionListActivity activity;

    PromotionCloseClickListener(PromotionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Closes the promotion list and changes no other state.
        activity.finish();
    }
}
