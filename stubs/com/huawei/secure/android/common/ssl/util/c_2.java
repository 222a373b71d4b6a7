// Plain stand-in for the logger of Huawei's secure network kit (com.huawei.secure.android.common.ssl.util),
// under the name the app's code gives it: only the members this app calls.
package com.huawei.secure.android.common.ssl.util;

import android.util.Log;

public final class c_2 {

    private c_2() {
    }

    /** Logs an error. */
    public static void c(String tag, String message) {
        Log.e(tag, message);
    }
}
