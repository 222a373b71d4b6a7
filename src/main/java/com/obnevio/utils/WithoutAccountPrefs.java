/*
 * Static access to a third SharedPreferences file, "ObneVioSharedWithoutAccountPrefs", opened on
 * first use with the caller's Context and then cached. Booleans, ints and strings are saved with
 * apply, which updates the in-memory values at once and writes to disk in the background. Reads
 * through the getters therefore see a new value immediately.
 */
package com.obnevio.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class WithoutAccountPrefs {

    private static SharedPreferences prefs;

    /**
     * Once prefs is set, any later Context passed to any method is ignored.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (null == prefs) {
            synchronized (WithoutAccountPrefs.class) {
                if (null == prefs) {
                    prefs = context.getSharedPreferences("ObneVioSharedWithoutAccountPrefs", Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Only putLong uses commit, so a long is already on disk when this returns. The apply-based
     * setters return before their disk write finishes.
     */
    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.apply();
    }
}
