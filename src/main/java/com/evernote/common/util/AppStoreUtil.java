/*
 * Opens this app's store page by package name. It tries a market: link first and falls back to the
 * web page for the same package when no activity handles that link.
 */
package com.evernote.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens the app's page in the app store, or on the web when no store is installed. */
public final class AppStoreUtil {
    private AppStoreUtil() {
    }

    public static void openAppStore(Context context) {
        String packageName = context.getPackageName();
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an Activity,
        // such as the application context.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(store);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
