package com.evernote.util;

import android.content.Context;

import android.preference.PreferenceManager;

/** Reads of the app's default preferences. */
public final class PrefUtil {
    private PrefUtil() {
    }

    /** The string stored under key, or null. */
    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
