package com.evernote.android.multishotcamera.util;

import android.content.Context;
import android.content.SharedPreferences;

import android.preference.PreferenceManager;

/**
 * The app's settings for the camera.
 */
public class EvernoteAppHelper {

    static final String KEY_AUTO_CAPTURE = "MULTISHOT_AUTO_CAPTURE";

    private final SharedPreferences preferences;

    public EvernoteAppHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** On unless the user switched it off. */
    public boolean isAutoCaptureEnabled() {
        return preferences.getBoolean(KEY_AUTO_CAPTURE, true);
    }
}
