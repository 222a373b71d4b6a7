/*
 * Serves as the base WebViewClient for web views that must survive losing the WebView render
 * process. onRenderProcessGone sends a crash to handleRenderCrash and a system kill to
 * handleRenderGone. Each handler logs and reports an exception naming the concrete subclass and
 * the app context. Subclasses share the static logger and can override either handler.
 */
package com.evernote.ui;

import android.annotation.TargetApi;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.log.AppLogger;
import app.text.CommonUtils;
import com.evernote.Evernote;
import com.evernote.util.ErrorReporter;

public class WebViewRenderClient extends WebViewClient {
    /**
     * Because it is static, this one logger serves this class and every subclass.
     */
    protected static final AppLogger log = AppLogger.getLogger(WebViewRenderClient.class);

    protected boolean handleRenderCrash() {
        AppLogger appLogger = log;
        StringBuilder message = CommonUtils.newStringBuilder("The WebView rendering process crashed!. ");
        message.append(getClass().getName());
        appLogger.logError(message.toString(), null);
        StringBuilder reportMessage = CommonUtils.newStringBuilder("WebView ");
        reportMessage.append(ErrorReporter.describeContext(Evernote.getAppContext()));
        reportMessage.append(" Render CRASHED: ");
        reportMessage.append(getClass().getName());
        ErrorReporter.report(new Exception(reportMessage.toString()));
        // Returning false tells the WebView the app did not handle the crash, so the system ends
        // the app process.
        return false;
    }

    protected boolean handleRenderGone() {
        AppLogger appLogger = log;
        StringBuilder message = CommonUtils.newStringBuilder("System killed the WebView rendering process to reclaim memory. ");
        message.append(getClass().getName());
        appLogger.logError(message.toString(), null);
        StringBuilder reportMessage = CommonUtils.newStringBuilder("WebView ");
        reportMessage.append(ErrorReporter.describeContext(Evernote.getAppContext()));
        reportMessage.append(" Render GONE: ");
        reportMessage.append(getClass().getName());
        ErrorReporter.report(new Exception(reportMessage.toString()));
        // Returning true tells the WebView the loss was handled, so the app keeps running. The
        // affected WebView cannot be used again.
        return true;
    }

    @Override
    @TargetApi(26)
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // didCrash is false when the system reclaimed the renderer for memory and true when the
        // renderer crashed.
        if (!detail.didCrash()) {
            return handleRenderGone();
        }
        return handleRenderCrash();
    }
}
