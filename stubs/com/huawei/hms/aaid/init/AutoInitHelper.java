// Plain stand-in for Huawei push (com.huawei.hms.aaid.init): only the members this app calls. There
// are no Huawei mobile services here, so there is nothing to initialise.
package com.huawei.hms.aaid.init;

import android.content.Context;

public final class AutoInitHelper {

    private AutoInitHelper() {
    }

    public static void setAutoInitEnabled(Context context, boolean enabled) {
    }

    public static void doAutoInit(Context context) {
    }
}
