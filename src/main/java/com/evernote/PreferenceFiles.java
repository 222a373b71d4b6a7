/*
 * Static helpers over the preference file that AppPreferences returns for a name; reads always use
 * the application context, while clearing uses the caller's context.
 */
package com.evernote;

import android.content.Context;

/** Reads and clears whole named preference files. */
public final class PreferenceFiles {

    private PreferenceFiles() {
    }

    public static boolean getBoolean(String fileName, String key, boolean defaultValue) {
        return AppPreferences.getPreferences(Evernote.getAppContext(), fileName).getBoolean(key, defaultValue);
    }

    public static void clear(Context context, String fileName) {
        AppPreferences.getPreferences(context, fileName).edit().clear().apply();
    }
}
