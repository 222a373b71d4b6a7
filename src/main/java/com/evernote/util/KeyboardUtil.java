package com.evernote.util;

import android.content.Context;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;

/**
 * The soft keyboard as the editor sees it: shown and hidden on request, and whether a hide that
 * follows soon after a request to show was the system's, not the user's.
 */
public class KeyboardUtil {
    /** A hide this soon after a show counts as the system's. */
    private static final long SPURIOUS_HIDE_MS = 300;
    private static long sShownAt;
    private static boolean sSuppressed;

    public static void showSoftKeyboard(Context context, View view) {
        sShownAt = SystemClock.elapsedRealtime();
        sSuppressed = false;
        ActivityHelper.showKeyboard(context, view);
    }

    public static void hideKeyboard(Context context, View view) {
        sShownAt = 0;
        sSuppressed = true;
        ActivityHelper.hideKeyboard(context, view);
    }

    public static void hideKeyboard(Context context, IBinder windowToken, int flags) {
        sShownAt = 0;
        sSuppressed = true;
        ActivityHelper.hideSoftInputFromWindow(context, windowToken, flags);
    }

    public static boolean isSpuriousHide() {
        return sShownAt > 0 && SystemClock.elapsedRealtime() - sShownAt < SPURIOUS_HIDE_MS;
    }

    /** Whether the app is holding the keyboard back: only while it hid it itself. */
    public static boolean isKeyboardSuppressed() {
        return sSuppressed;
    }

    /** The input method the user has chosen, e.g. "com.example.ime/.Service". */
    public static String currentInputMethod(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
    }
}
