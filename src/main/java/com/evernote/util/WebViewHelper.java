/*
 * Turns on WebView content debugging and replaces a WebView's chrome client and view client with
 * ones that log each callback, prefixed by a caller-given tag, and then defer to the inherited
 * behavior. URL loading decisions are the only ones handed to the caller, through
 * UrlOverrideCallback. Because setWebChromeClient and setWebViewClient replace any existing
 * clients, enableDebugLogging must be called after other client setup, and any client set later
 * replaces these. A call on a non-internal build is logged as an error but still proceeds.
 */
package com.evernote.util;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import app.log.AppLogger;

import com.evernote.ui.WebViewRenderClient;

/**
 * Static helper class for debugging {@link WebView}s.
 */

public class WebViewHelper {

  /**
   * Logger for the helper itself and the chrome client; the view client's callbacks log through
   * WebViewRenderClient.log instead.
   */
  protected static final AppLogger log = AppLogger.forClass(WebViewHelper.class);

  /**
   * Interface definition for a callback to be invoked when a given URL is about to be loaded. Originates
   * from {@link android.webkit.WebViewClient#shouldOverrideUrlLoading(WebView, String)}.
   */
  public interface UrlOverrideCallback {
    /**
     * Give the host application a chance to take control when a URL is about to be loaded in the current
     * {@link WebView}.
     *
     * @param webView
     *    {@link WebView} that is initiating the loading of the URL.
     * @param url
     *    The {@link String} representation of the URL that is about to be loaded.
     *
     * @return {@code true} if this method has consumed the url, {@code false} otherwise. If {@code false}, the
     *    {@link WebView} will be allowed to load the URL.
     */
    boolean overrideUrl(WebView webView, String url);
  } // inner interface UrlOverrideCallback

  /**
   * Enables web contents debugging and installs a chrome client and a view client that log
   * their callbacks under the given tag. Meant for internal builds only.
   */
  public static void enableDebugLogging(@NonNull final WebView webView, @NonNull final String tag, @NonNull final UrlOverrideCallback urlOverrideCallback) {
    // The check only logs; debugging is enabled and the clients are installed either way.
    if (!Global.features().isInternalBuild()) {
      log.logError("enableDebugLogging - called on non-internal build!", null);
    }

    int level = ErrorReporter.level;
    try {
      // This switch is process-wide and affects every WebView in the app, not just the given one;
      // if it throws, the exception is logged and the clients are still installed.
      WebView.setWebContentsDebuggingEnabled(true);
    } catch (Exception e) {
      log.logWarn(tag + "/enableDebugLogging - exception thrown but offending code is only run on internal builds: ", e);
    }

    // Console messages are logged and reported as handled; the JS dialog, progress and title
    // callbacks are logged and then passed to the default implementations.
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        log.logDebug(tag + "/onConsoleMessage - consoleMessage = " + consoleMessage.message() + "; from line = " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId(), null);

        // Returning true marks the console message as consumed, so it is not passed on to the
        // default console output.
        return true;
      }

      @Override
      public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        log.logDebug(tag + "/onJsAlert - url = " + (url == null ? "null" : url) + "; message = " + (message == null ? "null" : message) + "; result = " + result, null);

        // Deferring to super keeps the default alert handling; the JsResult appears in the log
        // only through its toString.
        return super.onJsAlert(view, url, message, result);
      }

      @Override
      public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        log.logDebug(tag + "/onJsBeforeUnload - url = " + (url == null ? "null" : url) + "; message = " + (message == null ? "null" : message) + "; result = " + result, null);

        return super.onJsBeforeUnload(view, url, message, result);
      }

      @Override
      public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        log.logDebug(tag + "/onJsConfirm - url = " + (url == null ? "null" : url) + "; message = " + (message == null ? "null" : message) + "; result = " + result, null);

        return super.onJsConfirm(view, url, message, result);
      }

      @Override
      public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        log.logDebug(tag + "/onJsPrompt - url = " + (url == null ? "null" : url) + "; message = " + (message == null ? "null" : message) + "; defaultValue = " + (defaultValue == null ? "null" : defaultValue), null);

        return super.onJsPrompt(view, url, message, defaultValue, result);
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        log.logDebug(tag + "/onProgressChanged - newProgress = " + newProgress, null);

        super.onProgressChanged(view, newProgress);
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        log.logDebug(tag + "/onReceivedTitle - title = " + title, null);

        super.onReceivedTitle(view, title);
      }
    }); // set web chrome client

    // Extends WebViewRenderClient, so each super call runs that class's behavior rather than the
    // plain platform default, and logging of each callback comes first.
    webView.setWebViewClient(new WebViewRenderClient() {
      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        WebViewRenderClient.log.logDebug("shouldOverrideUrlLoading - url = " + url, null);

        // When a callback is given, it alone decides, and returning false lets the WebView load
        // the URL; super is used only when the callback is null.
        return urlOverrideCallback != null ? urlOverrideCallback.overrideUrl(view, url) : super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // Null URLs are not logged but are still passed on to super.
        if (null != url) {
          WebViewRenderClient.log.logDebug(tag + "/doUpdateVisitedHistory - url = " + url + "; isReload = " + isReload, null);
        }

        super.doUpdateVisitedHistory(view, url, isReload);
      }

      @Override
      public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // Each Message is logged only when present; both are always handed to super, which decides
        // whether the form is resent.
        if (null != dontResend) {
          WebViewRenderClient.log.logDebug(tag + "/onFormResubmission - dontResend = " + dontResend.toString(), null);
        }
        if (null != resend) {
          WebViewRenderClient.log.logDebug(tag + "/onFormResubmission - resend = " + resend.toString(), null);
        }

        super.onFormResubmission(view, dontResend, resend);
      }

      @Override
      public void onLoadResource(WebView view, String url) {
        WebViewRenderClient.log.logDebug(tag + "/onLoadResource - url = " + url, null);

        super.onLoadResource(view, url);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        WebViewRenderClient.log.logDebug(tag + "/onPageFinished - url = " + url, null);

        super.onPageFinished(view, url);
      }

      @Override
      public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (null != request) {
          int level = ErrorReporter.level;
          // Only the host and port of the certificate request are logged; super decides how the
          // request is answered.
          WebViewRenderClient.log.logDebug(tag + "/onReceivedClientCertRequest - request = " + request.getHost() + ":" + request.getPort(), null);
        }

        super.onReceivedClientCertRequest(view, request);
      }

      // The WebResourceRequest and WebResourceError overload exists only from API 23, hence the
      // target annotation.
      @TargetApi(23)
      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (null != request) {
          int level = ErrorReporter.level;
          // The method, URL and full request headers are written to the debug log.
          WebViewRenderClient.log.logDebug(tag + "/onReceivedError - request = " + request.getMethod() + "; " + request.getUrl() + "; " + request.getRequestHeaders(), null);
        }
        if (null != error) {
          int level = ErrorReporter.level;
          // The error code and description are logged separately from the request, since either
          // may be null.
          WebViewRenderClient.log.logDebug(tag + "/onReceivedError - error = " + error.getErrorCode()+ "; " + error.getDescription(), null);
        }

        super.onReceivedError(view, request, error);
      }

      @Override
      public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (null != host) {
          WebViewRenderClient.log.logDebug(tag + "/onReceivedHttpAuthRequest - host = " + host, null);
        }
        if (null != realm) {
          WebViewRenderClient.log.logDebug(tag + "/onReceivedHttpAuthRequest - host = " + realm, null);
        }

        super.onReceivedHttpAuthRequest(view, handler, host, realm);
      }

      @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // HTTP errors are logged under the same onReceivedError label as load errors, told apart
        // by the status code and reason phrase in place of an error code.
        int level = ErrorReporter.level;
        if (null != request) {
          WebViewRenderClient.log.logDebug(tag + "/onReceivedError - request = " + request.getMethod() + "; " + request.getUrl() + "; " + request.getRequestHeaders(), null);
        }
        if (null != errorResponse) {
          WebViewRenderClient.log.logDebug(tag + "/onReceivedError - error = " + errorResponse.getStatusCode() + "; " + errorResponse.getReasonPhrase(), null);
        }

        super.onReceivedHttpError(view, request, errorResponse);
      }

      @Override
      public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        // Each login request value is logged only when it is non-null, and all three are passed on
        // to super unchanged.
        if (null != realm) {
          WebViewRenderClient.log.logDebug(tag + "/onReceivedLoginRequest - realm = " + realm, null);
        }
        if (null != account) {
          WebViewRenderClient.log.logDebug(tag + "/onReceivedLoginRequest - account = " + account, null);
        }
        if (null != args) {
          WebViewRenderClient.log.logDebug(tag + "/onReceivedLoginRequest - args = " + args, null);
        }

        super.onReceivedLoginRequest(view, realm, account, args);
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (null != error) {
          WebViewRenderClient.log.logDebug(tag + "/onReceivedSslError - error = " + error.toString(), null);
        }

        // The error is only logged here; super decides how the SslErrorHandler is answered.
        super.onReceivedSslError(view, handler, error);
      }

      @Override
      public void onScaleChanged(WebView view, float oldScale, float newScale) {
        // Both scales are logged on every change, so pinch zooming can produce many entries.
        WebViewRenderClient.log.logDebug(tag + "/onScaleChanged - oldScale = " + oldScale + "; newScale = " + newScale, null);

        super.onScaleChanged(view, oldScale, newScale);
      }

      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebViewRenderClient.log.logDebug(tag + "/shouldInterceptRequest - url = " + url, null);

        // This String overload is deprecated; the result of super is returned as is, and a null
        // result lets the WebView load the resource itself.
        return super.shouldInterceptRequest(view, url);
      }

      @Override
      public boolean shouldOverrideKeyEvent (WebView view, KeyEvent event) {
        if (null != event) {
          WebViewRenderClient.log.logDebug(tag+ "/shouldOverrideKeyEvent - event = " + event.toString(), null);
        }

        // Null key events are not logged, and super decides whether the WebView or the host
        // handles the key.
        return super.shouldOverrideKeyEvent(view, event);
      }
    }); // set web view client
  } // enableDebugLogging
}
