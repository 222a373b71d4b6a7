/*
 * Handles the paywall's upgrade button: it logs the accept event for the dialog's type, opens the
 * PRO tier screen with a source label, then closes the dialog with RESULT_OK.
 */
package com.evernote.ui.tags;

import app.note.ServiceLevel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evernote.client.tracker.AnalyticsTracker;
import com.obnevio.lightnote.util.DisplayUtil;

class UpgradeClickListener implements View.OnClickListener {
    private final GeneralPaywallDialogActivity activity;

    UpgradeClickListener(GeneralPaywallDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // For types other than 0 and 1, no event is logged and from stays null when it is passed
        // to createTierIntent.
        String from = null;
        if (activity.payWallType == 0) {
            AnalyticsTracker.trackEvent("auto_tags", "auto_tags_upsell", "click_unlock", null);
            from = "auto_tags";
        } else if (activity.payWallType == 1) {
            AnalyticsTracker.trackEvent("auto_summary", "accepted_upsell", "click_upgrade", null);
            from = "summary";
        }
        Intent intent = DisplayUtil.createTierIntent(activity.getAccount(),
                activity, ServiceLevel.PRO, from);
        activity.startActivity(intent);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
