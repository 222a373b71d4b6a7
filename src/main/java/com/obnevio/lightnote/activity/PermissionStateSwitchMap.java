/*
 * Maps each PermissionHelper.PermissionState ordinal to a case number, filled once when the class
 * loads: GRANTED 1, DENIED 2, EXPLAIN 3 and NOT_REQUESTED 4.
 */
package com.obnevio.lightnote.activity;

import com.evernote.android.permission.PermissionHelper;

/**
 * Switch Map
 */
public final class PermissionStateSwitchMap {

    /**
     * Sized from PermissionState.values() at class load, so every ordinal of the enum as loaded at
     * run time is in bounds, and any state not set below reads 0.
     */
    public static final int[] $SwitchMap$com$evernote$android$permission$PermissionHelper$PermissionState = new int[PermissionHelper.PermissionState.values().length];

    static {
        $SwitchMap$com$evernote$android$permission$PermissionHelper$PermissionState[PermissionHelper.PermissionState.GRANTED.ordinal()] = 1;
        $SwitchMap$com$evernote$android$permission$PermissionHelper$PermissionState[PermissionHelper.PermissionState.DENIED.ordinal()] = 2;
        $SwitchMap$com$evernote$android$permission$PermissionHelper$PermissionState[PermissionHelper.PermissionState.EXPLAIN.ordinal()] = 3;
        $SwitchMap$com$evernote$android$permission$PermissionHelper$PermissionState[PermissionHelper.PermissionState.NOT_REQUESTED.ordinal()] = 4;
    }

}
