/*
 * Drives the QR-code login page in the web view. onPageStarted clears the error flag and hides the
 * failure layout, and either error callback sets the flag. onPageFinished then shows the failure
 * layout or polls the QR-code status and ends the activity with a result. Links open in this same
 * web view.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WechatQrcodeWebViewClient extends WebViewClient {
    final WechatQrcodeActivity activity;
    /**
     * Set by any error since the last page start and read in onPageFinished.
     */
    private boolean hasError;

    WechatQrcodeWebViewClient(WechatQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        if (this.hasError) {
            WechatQrcodeActivity.setFailLayoutVisible(activity, true);
        } else {
            activity.wechatHelper.pollQrcodeStatus(new WechatQrcodeActivity.QrcodeCallback() {
                @Override
                public void onResult(String userToken) {
                    Intent retData = new Intent();
                    retData.putExtra("AUTHTOKEN", userToken);

                    // Result code 4001 carries the token in the AUTHTOKEN extra, while a cancel
                    // returns 4002 with no data.
                    activity.setResult(4001, retData);
                    activity.finish();
                }

                @Override
                public void onCancel() {
                    activity.setResult(4002);
                    activity.finish();
                }
            });
        }
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        this.hasError = false;
        WechatQrcodeActivity.setFailLayoutVisible(activity, false);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        this.hasError = true;
        // The layout is toggled only when qrcodeFailLayout exists, but the flag is set either way,
        // so onPageFinished still shows failure.
        if (activity.qrcodeFailLayout != null) {
            WechatQrcodeActivity.setFailLayoutVisible(activity, true);
        }
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        // HTTP errors only set the flag, and the failure layout appears later in onPageFinished.
        this.hasError = true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Loads each URL in this web view and returns true, so navigation stays inside it.
        webView.loadUrl(url);
        return true;
    }
}
