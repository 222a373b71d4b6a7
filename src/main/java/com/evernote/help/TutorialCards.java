/*
 * Records in the help preferences one boolean per feature, set when the user has used it; a
 * feature with nothing recorded reads as unused.
 */
package com.evernote.help;

import android.content.Context;

/**
 * Which features the user has tried, so their tutorial cards stop showing.
 */
public class TutorialCards {

    public enum FeatureType { SNAPSHOT, WEB_CLIPPER, NEW_NOTE_FROM_PLUS, NOTE_EDIT }

    private static String key(FeatureType type) {
        // Keys use the enum constant name, so SNAPSHOT gives "feature_used_SNAPSHOT"; renaming a
        // constant loses its stored flag.
        return "feature_used_" + type.name();
    }

    public static void updateFeatureUsed(Context context, FeatureType type, boolean used) {
        HelpPreferences.getPreferences(context).edit().putBoolean(key(type), used).apply();
    }

    public static boolean isFeatureUsed(Context context, FeatureType type) {
        return HelpPreferences.getPreferences(context).getBoolean(key(type), false);
    }
}
