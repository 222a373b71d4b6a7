/*
 * Click handler for the app-update dialog's dismiss button. It records a dismiss analytics event,
 * then finishes the hosting activity without starting any update.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.tracker.AnalyticsTracker;

class AppUpdateDismissListener implements View.OnClickListener {
    AppUpdateDismissListener(final AppUpdateActivity activity) {
        this.activity = activity;
    }

    final AppUpdateActivity activity;

    @Override
    public void onClick(View v) {
        AnalyticsTracker.trackEvent("app_update", "unregistered_users_update_dialog", "dismiss", null);
        activity.finish();
    }
}
