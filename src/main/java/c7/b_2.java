package c7;

import android.util.Log;

/**
 * Debug log of layout measurements.
 */
public final class b_2 {

    private static final String TAG = "Layout";

    private b_2() {
    }

    public static void t(String message) {
        Log.d(TAG, message);
    }
}
