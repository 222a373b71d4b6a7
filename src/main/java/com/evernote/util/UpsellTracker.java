package com.evernote.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Remembers where an action (an "action.tracker..." key) was started from, such as the offer of an
 * upgrade; {@link OfferCodeHelper#getOfferForAction} reads it back when the action goes on.
 */
public final class UpsellTracker {
    private UpsellTracker() {
    }

    public static void track(Context context, String source, String action) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(action, source).apply();
    }
}
