/*
 * Table keyed by PermissionResult ordinal in which DENIED alone holds 1, so GRANTED, EXPLAIN and
 * any other result read 0.
 */
package com.obnevio.lightnote.fragment;

import com.evernote.android.permission.PermissionHelper.PermissionResult;

public final class PermissionDeniedSwitchMap {
    public static final int[] permissionResultMap;
    static {
        int[] iArr = new int[PermissionResult.values().length];
        iArr[PermissionResult.DENIED.ordinal()] = 1;
        permissionResultMap = iArr;
    }
}
