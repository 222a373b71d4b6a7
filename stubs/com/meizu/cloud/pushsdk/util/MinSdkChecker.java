// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk.util): only the members this app calls.
package com.meizu.cloud.pushsdk.util;

import android.os.Build;

public final class MinSdkChecker {

    private MinSdkChecker() {
    }

    /** Notification channels came with Android 8.0 (API 26). */
    public static boolean isSupportNotificationChannel() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
