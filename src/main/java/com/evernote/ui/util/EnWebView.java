package com.evernote.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's web view: a WebView that can be shut down for good once its page is no longer needed.
 */
public class EnWebView extends WebView {

    public EnWebView(Context context) {
        super(context);
    }

    public EnWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Stops the page, drops it and frees the view's resources; the view is unusable afterwards. */
    public void shutdown() {
        stopLoading();
        loadUrl("about:blank");
        destroy();
    }
}
