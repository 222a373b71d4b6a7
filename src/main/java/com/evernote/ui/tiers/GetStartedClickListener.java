package com.evernote.ui.tiers;

import android.app.Activity;
import android.view.View;

/** "Get started" closes the confirmation and tells the starting screen that it went well. */
class GetStartedClickListener implements View.OnClickListener {
    final TierSuccessConfirmationActivity activity;

    GetStartedClickListener(TierSuccessConfirmationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
