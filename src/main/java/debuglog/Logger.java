package debuglog;

import android.util.Log;

/**
 * Debug lines of the ink control, written to the Android log under one tag.
 */
public final class Logger {
    private static final String TAG = "ENInkControl";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
