package com.evernote.ui;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.log.AppLogger;

/**
 * The app's web view client: pages load in the web view itself, and load errors are logged.
 */
public class BaseWebViewClient extends WebViewClient {
    protected static final AppLogger LOGGER = AppLogger.forClass(BaseWebViewClient.class);

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        LOGGER.logWarn("onReceivedError - " + request.getUrl() + ": " + error.getDescription(), null);
        super.onReceivedError(view, request, error);
    }
}
