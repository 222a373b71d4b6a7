/*
 * Handles the stop-sharing or exit-sharing button on the share-link settings screen. It logs an
 * analytics event labelled for that action, then asks the fragment to show the matching dialog.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.evernote.client.tracker.AnalyticsTracker;

class ShareSettingClickListener implements View.OnClickListener {

    final ProfileShareLinkSettingFragment fragment;
    /**
     * True selects the stop label and dialog 5486; false selects the exit label and dialog 328.
     */
    final boolean stopSharing;

    ShareSettingClickListener(ProfileShareLinkSettingFragment fragment, boolean stopSharing) {
        this.fragment = fragment;
        this.stopSharing = stopSharing;
    }

    @Override
    public void onClick(final View v) {
        AnalyticsTracker.trackEvent("SHARING_NOTE", "Sharing_Setting_page",
                this.stopSharing ? "Click_Stop_Sharing" : "Click_Exit_Sharing", null);
        this.fragment.betterShowDialog(this.stopSharing ? 5486 : 328);
    }
}
