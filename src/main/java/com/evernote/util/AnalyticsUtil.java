package com.evernote.util;

import android.content.Context;

import com.evernote.client.tracker.Tracker2;

/** Events of the product analytics, which go through the app's tracker. */
public final class AnalyticsUtil {
    private AnalyticsUtil() {
    }

    public static void logEvent(Context context, String event, String value) {
        Tracker2.trackEvent("analytics", event, value);
    }
}
