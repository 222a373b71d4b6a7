/*
 * Web view client that keeps the activity's views in step with page loads. Each page start hides
 * the share button, a main-frame error marks the load as failed and shows the error container, and
 * a finished page shows the WebView only if no such error was recorded.
 */
package com.evernote.officialnotebook.ui;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.evernote.ui.WebViewRenderClient;

/**
 * 控制官方笔记本页的一些行为
 */
class OfficialWebViewClient extends WebViewRenderClient {

    final OfficialNotebookWebActivity activity;

    OfficialWebViewClient(OfficialNotebookWebActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!activity.loadError) {
            activity.showWebView(true);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.setShareVisible(false);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Errors in subresources such as images or scripts are ignored; only a failure of the main
        // document swaps in the error view.
        if (request != null && request.isForMainFrame()) {
            activity.loadError = true;
            activity.showWebView(false);
        }
    }
}
