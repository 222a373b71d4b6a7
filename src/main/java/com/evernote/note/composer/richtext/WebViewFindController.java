/*
 * Adapts FindController to a WebView's built-in find: queries go to findAllAsync, stepping to
 * findNext and clearing to clearMatches, while match counts come back through a
 * WebView.FindListener.
 */
package com.evernote.note.composer.richtext;

import android.webkit.WebView;

/**
 * Forwards find-in-page requests to a WebView
 */
public class WebViewFindController implements FindController {

    protected WebView webView;

    protected FindController.Listener listener;

    public WebViewFindController(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void findNext(boolean forward) {
        webView.findNext(forward);
    }

    @Override
    public void clear() {
        webView.clearMatches();
    }

    @Override
    public void setListener(FindController.Listener listener) {
        this.listener = listener;

        if (listener == null) {
            webView.setFindListener(null);
        } else {
            // The wrapper reads the listener field on each result instead of capturing the
            // argument, and drops results while it is null.
            webView.setFindListener(new WebView.FindListener() {
                @Override
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                    FindController.Listener l = WebViewFindController.this.listener;
                    if (l != null) {
                        l.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
                    }
                }
            });
        }
    }

    @Override
    public void find(String find) {
        // Asynchronous: the match count and active match arrive later through the listener set
        // above.
        webView.findAllAsync(find);
    }
}
