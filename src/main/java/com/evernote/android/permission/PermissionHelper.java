package com.evernote.android.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Reads the URI grants that come with an intent or a content URI.
 */
public final class PermissionHelper {

    public enum PermissionResult { GRANTED, EXPLAIN, DENIED }

    public enum PermissionState { GRANTED, DENIED, EXPLAIN, NOT_REQUESTED }

    private PermissionHelper() {
    }

    /** True when the intent grants the URI permission flag, e.g. FLAG_GRANT_READ_URI_PERMISSION. */
    public static boolean hasIntentPermission(Context context, Intent intent, int flag) {
        return intent != null && (intent.getFlags() & flag) == flag;
    }

    /** True when this process may use the URI with the given URI permission flag. */
    public static boolean hasUriPermission(Context context, Uri uri, int flag) {
        return uri != null
                && context.checkCallingOrSelfUriPermission(uri, flag) == PackageManager.PERMISSION_GRANTED;
    }
}
