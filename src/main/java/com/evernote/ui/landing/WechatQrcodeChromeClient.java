/*
 * Watches page titles in the QR-code web view; a title that contains "404" stops loading and shows
 * the activity's failure layout.
 */
package com.evernote.ui.landing;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WechatQrcodeChromeClient extends WebChromeClient {
    final WechatQrcodeActivity activity;

    WechatQrcodeChromeClient(WechatQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView webView, String s) {
        super.onReceivedTitle(webView, s);
        // This is a plain substring match, so any title with those three characters triggers it.
        if (s.contains("404")) {
            webView.stopLoading();

            WechatQrcodeActivity.setFailLayoutVisible(activity, true);
        }
    }
}
