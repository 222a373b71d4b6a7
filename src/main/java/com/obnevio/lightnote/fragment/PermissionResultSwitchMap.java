/*
 * Gives each PermissionResult ordinal a case number: GRANTED 1, EXPLAIN 2, DENIED 3. Any other
 * constant of the enum reads 0.
 */
package com.obnevio.lightnote.fragment;

import com.evernote.android.permission.PermissionHelper.PermissionResult;

public final class PermissionResultSwitchMap {
    public static final int[] permissionResultMap;
    static {
        int[] iArr = new int[PermissionResult.values().length];
        iArr[PermissionResult.GRANTED.ordinal()] = 1;
        iArr[PermissionResult.EXPLAIN.ordinal()] = 2;
        iArr[PermissionResult.DENIED.ordinal()] = 3;
        permissionResultMap = iArr;
    }
}
