/*
 * Writes debug messages to the Android log under one fixed tag; the class cannot be instantiated.
 */
package com.evernote.messaging.notesoverview;

import android.util.Log;

/**
 * Debug log of layout measurements.
 */
public final class LayoutLog {

    private static final String TAG = "Layout";

    private LayoutLog() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
