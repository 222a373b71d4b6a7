/*
 * Keeps app-wide booleans and ints in its own SharedPreferences file, "ObneVioSharedGlobalPrefs".
 * The file is opened lazily with the first caller's Context and cached statically. The boolean
 * methods take a Context. The int methods and clear fall back to Evernote.getAppContext(). Every
 * write calls commit, so the value is persisted synchronously before returning.
 */
package com.obnevio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;

@SuppressLint("ApplySharedPref")
public class GlobalPrefs {

    private static SharedPreferences prefs;

    /**
     * Same double-checked lazy open as AccountPrefs. After the first call, the Context argument
     * has no effect.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            synchronized (GlobalPrefs.class) {
                if (prefs == null) {
                    prefs = context.getSharedPreferences("ObneVioSharedGlobalPrefs", Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getPrefs(Evernote.getAppContext()).getInt(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs(Evernote.getAppContext()).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Wipes only this file's keys. Any exception is printed and not rethrown.
     */
    public static void clear() {
        try {
            SharedPreferences.Editor editor = getPrefs(Evernote.getAppContext()).edit();
            editor.clear();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
