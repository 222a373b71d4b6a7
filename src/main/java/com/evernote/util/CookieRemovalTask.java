/*
 * Clears the WebView cookie store when run. It asks the CookieManager to remove session cookies
 * and then all cookies, and flushes the store. Each removal gets a callback that logs whether
 * anything was removed and, when notifyResult is set, shows that result in a long toast.
 */
package com.evernote.util;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

class CookieRemovalTask implements Runnable {
    final CookieManager cookieManager;
    final boolean notifyResult;

    CookieRemovalTask(CookieManager cookieManager, boolean notifyResult) {
        this.cookieManager = cookieManager;
        this.notifyResult = notifyResult;
    }

    @Override public void run() {
        // Both removals are asynchronous, so their callbacks may run after run() returns. A null
        // result is reported as false in both the log line and the toast.
        cookieManager.removeSessionCookies(new ValueCallback() {
            @Override public void onReceiveValue(Object o) {
                final Boolean returnedValue = (Boolean) o;
                CookieUtil.logger.logDebug("removeAllCookies/onReceiveValue - removeSessionCookies value = " + (returnedValue != null && returnedValue.booleanValue()), null);
                if (notifyResult) {
                    ToastUtils.showToastText("removeSessionCookies callback value removed cookies: " + (returnedValue != null && returnedValue.booleanValue()), Toast.LENGTH_LONG);
                }
            }
        });

        cookieManager.removeAllCookies(new ValueCallback() {
            @Override public void onReceiveValue(Object o) {
                final Boolean returnedValue = (Boolean) o;
                CookieUtil.logger.logDebug("removeAllCookies/onReceiveValue - removeAllCookies value = " + (returnedValue != null && returnedValue.booleanValue()), null);
                if (notifyResult) {
                    ToastUtils.showToastText("removeAllCookies callback value removed cookies: " + (returnedValue != null && returnedValue.booleanValue()), Toast.LENGTH_LONG);
                }
            }
        });

        // Called right after both removals are queued, so the cookie store is written to
        // persistent storage.
        cookieManager.flush();
    }
}
