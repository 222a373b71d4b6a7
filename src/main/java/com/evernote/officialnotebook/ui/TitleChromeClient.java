/*
 * Chrome client whose only task is to refresh the activity's title bar each time the page reports
 * a title, using the rules in updateTitle.
 */
package com.evernote.officialnotebook.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 页面初始化标题内容
 */
class TitleChromeClient extends WebChromeClient {

    final OfficialNotebookWebActivity activity;

    TitleChromeClient(OfficialNotebookWebActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        activity.updateTitle();
    }
}
