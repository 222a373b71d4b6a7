// Plain stand-in for the Tencent push SDK (com.tencent.android.tpush): only the members this app
// calls. There is no push service here, so the settings change nothing.
package com.tencent.android.tpush;

import android.content.Context;

public final class XGPushConfig {

    private XGPushConfig() {
    }

    public static void setAutoInit(boolean enabled) {
    }

    public static void enableAutoStart(Context context, boolean enabled) {
    }

    public static void enablePullUpOtherApp(Context context, boolean enabled) {
    }
}
