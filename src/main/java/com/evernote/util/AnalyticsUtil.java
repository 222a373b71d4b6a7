package com.evernote.util;

import android.content.Context;

import com.evernote.client.tracker.AnalyticsTracker;

/** Events of the product analytics, which go through the app's tracker. */
public final class AnalyticsUtil {
    private AnalyticsUtil() {
    }

    public static void logEvent(Context context, String event, String value) {
        AnalyticsTracker.trackEvent("analytics", event, value);
    }
}
