// Plain stand-in for the Tencent push SDK (com.tencent.android.tpush): only the members this app
// calls. There is no push service here, so registrations and tags go nowhere.
package com.tencent.android.tpush;

import android.content.Context;

public final class XGPushManager {

    private XGPushManager() {
    }

    public static void setTag(Context context, String tag) {
    }

    public static void registerPush(Context context) {
    }

    public static void unregisterPush(Context context) {
    }
}
