package com.evernote.help;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When each tip, feature prompt and promotion was shown, kept in the help preferences.
 */
public class HelpPreferences {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("help_preferences", Context.MODE_PRIVATE);
    }

    /** The key under which a promotion's showing is kept. */
    public static String forKey(String promoKey) {
        return "promo_" + promoKey;
    }

    /** Notes the time the item was shown. */
    public static void mark(Context context, String key) {
        getPreferences(context).edit().putLong(key, System.currentTimeMillis()).apply();
    }

    public static void markFeatureShown(Context context, String key) {
        mark(context, key);
    }

    public static void markSeen(Context context, String key) {
        mark(context, key);
    }
}
