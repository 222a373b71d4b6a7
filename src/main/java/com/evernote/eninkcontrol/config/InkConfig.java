/*
 * Holds the ink control's settings in one process-wide instance, built on first request from the
 * application context. The constructor loads the public fields once by calling onPreferenceChanged
 * with a null key. Each later call to onPreferenceChanged reloads all six fields, whichever key
 * changed.
 */
package com.evernote.eninkcontrol.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ink control's settings, read from its preferences file ("ENInkControl_prefs") and re-read when one changes.
 */
public class InkConfig {
    /**
     * Set under getInstance's lock and kept for the life of the process.
     */
    private static InkConfig instance;
    private final SharedPreferences preferences;
    public boolean useSurfaceView;
    public boolean fixedPageSize;
    public boolean layerTypeEnabled;
    public boolean selectionCursorEnabled;
    public int selectionCursorMode;
    public int cursorTouchSlop;

    private InkConfig(Context context) {
        preferences = context.getSharedPreferences("ENInkControl_prefs", Context.MODE_PRIVATE);
        onPreferenceChanged(preferences, null);
    }

    public static synchronized InkConfig getInstance(Context context) {
        if (instance == null) {
            // The application context is taken so that the kept instance holds no activity.
            instance = new InkConfig(context.getApplicationContext());
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Ignores key and re-reads every value from prefs. A value never written falls back to its
     * default, for example 16 for cursorTouchSlop and false or 0 for the others.
     */
    public void onPreferenceChanged(SharedPreferences prefs, String key) {
        useSurfaceView = prefs.getBoolean("useSurfaceView", false);
        fixedPageSize = prefs.getBoolean("fixedPageSize", false);
        layerTypeEnabled = prefs.getBoolean("layerTypeEnabled", false);
        selectionCursorEnabled = prefs.getBoolean("selectionCursorEnabled", false);
        selectionCursorMode = prefs.getInt("selectionCursorMode", 0);
        cursorTouchSlop = prefs.getInt("cursorTouchSlop", 16);
    }

    public void onPause() {
        // The preference screens write the settings themselves; nothing is pending here.
    }
}
