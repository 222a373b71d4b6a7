/*
 * Stand-in for Walle's channel reader (not served by a registry). Walle reads the channel that a
 * packaging step writes into the APK; this build has no such step, so the app's own channel
 * setting, when present, is used and otherwise the caller's default.
 */
package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    public static String getChannel(Context context, String defaultChannel) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("CHANNEL") != null) {
                return info.metaData.getString("CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return defaultChannel;
    }
}
