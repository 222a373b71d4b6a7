/*
 * Click handler for the app-update dialog's update button. It records an update analytics event,
 * starts the update flow through AppUpdateUtils, then finishes the hosting activity.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.util.AppUpdateUtils;

class AppUpdateUpdateListener implements View.OnClickListener {
    AppUpdateUpdateListener(final AppUpdateActivity activity) {
        this.activity = activity;
    }

    final AppUpdateActivity activity;

    @Override
    public void onClick(View v) {
        AnalyticsTracker.trackEvent("app_update", "unregistered_users_update_dialog", "update", null);
        AppUpdateUtils.launchUpdate(activity);
        activity.finish();
    }
}
