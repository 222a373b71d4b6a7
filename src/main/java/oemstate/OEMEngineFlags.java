package oemstate;

import android.content.SharedPreferences;

import com.evernote.AppPreferences;
import com.evernote.Evernote;

/**
 * What the last OEM engine response allowed, kept in the "OEMEngineStateFile" preferences under
 * keys of this flags version, and the ids of the OEM messages already shown.
 */
public final class OEMEngineFlags {

    public static final int flagsVersion = 1656;

    private OEMEngineFlags() {
    }

    private static SharedPreferences prefs() {
        return AppPreferences.getPreferences(Evernote.getAppContext(), "OEMEngineStateFile");
    }

    private static void put(String key, boolean value) {
        prefs().edit().putBoolean(key + "_" + flagsVersion, value).apply();
    }

    public static void setAllowedToRun(boolean allowed) {
        put("AllowToRun", allowed);
    }

    public static void setSkipNativeActivation(boolean skip) {
        put("SkipNativeActivation", skip);
    }

    public static void setSkipOnboardFlow(boolean skip) {
        put("SkipOnboardFlow", skip);
    }

    /** The native promo activation is blocked while the OEM response says to skip it. */
    public static boolean shouldBlockNativePromo() {
        return prefs().getBoolean("SkipNativeActivation_" + flagsVersion, false);
    }

    public static void markMessageShown(String messageId) {
        prefs().edit().putBoolean("MessageShown_" + messageId, true).apply();
    }

    public static boolean isMessageShown(String messageId) {
        return prefs().getBoolean("MessageShown_" + messageId, false);
    }
}
