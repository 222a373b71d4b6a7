package com.evernote.android.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Whether shared content can be read without the storage permission.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean isIntentPermitted(Context context, Intent intent, int flag) {
        return PermissionHelper.hasIntentPermission(context, intent, flag);
    }

    /** True when the URI can't be read through a grant and the storage permission is missing. */
    public static boolean shouldExplain(Context context, Uri uri, int flag) {
        return !PermissionHelper.hasUriPermission(context, uri, flag)
                && !PermissionManager.getInstance().hasPermission(Permission.STORAGE);
    }
}
