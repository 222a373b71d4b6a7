/*
 * Click handler for the share icon: logs a share event, then has the page run getShareInfo() and
 * passes the result to setShareInfo on the officialNotebook bridge.
 */
package com.evernote.officialnotebook.ui;

import android.view.View;

import com.evernote.client.tracker.AnalyticsTracker;

/**
 * 点击分享图标的后续处理
 */
class ShareClickListener implements View.OnClickListener {

    final OfficialNotebookWebActivity activity;

    ShareClickListener(OfficialNotebookWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        //埋点记录分享
        AnalyticsTracker.trackEvent("discover", "click_share", "", null);

        if (activity.webView == null) {
            return;
        }

        // Posting keeps the loadUrl call on the UI thread.
        activity.webView.post(new Runnable() {
            @Override
            public void run() {
                activity.webView.loadUrl("javascript:officialNotebook.setShareInfo(getShareInfo())");
            }
        });
    }
}
