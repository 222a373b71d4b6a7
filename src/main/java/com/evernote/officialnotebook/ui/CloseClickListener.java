/*
 * Click handler for the close icon: records a close event with the analytics tracker, then steps
 * the page's web history back one entry or, with no history left, finishes the activity.
 */
package com.evernote.officialnotebook.ui;

import android.view.View;

import com.evernote.client.tracker.AnalyticsTracker;

/**
 * 点击关闭图标后的操作
 */
class CloseClickListener implements View.OnClickListener {

    final OfficialNotebookWebActivity activity;

    CloseClickListener(OfficialNotebookWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        //埋点记录退出
        AnalyticsTracker.trackEvent("official_notebook", "close_official_notebook", "", null);

        OfficialNotebookWebActivity.goBackOrFinish(activity);
    }
}
