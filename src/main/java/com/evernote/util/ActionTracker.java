package com.evernote.util;

import android.content.Context;

import com.evernote.client.tracker.AnalyticsTracker;

/** Counts the user's actions on a screen's action bar, under their action and key. */
public class ActionTracker {

    public static void trackAction(Context context, String action, String key) {
        AnalyticsTracker.trackEvent("action_bar", action, key);
    }
}
