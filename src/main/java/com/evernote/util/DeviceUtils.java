package com.evernote.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.evernote.Evernote;

/**
 * What kind of device and screen the app runs on, read from the current configuration.
 */
public class DeviceUtils {
    /** Screens at least this wide, in dp, on their shorter side count as tablets. */
    private static final int TABLET_MIN_DP = 600;
    private static Boolean sTablet;

    private static Configuration configuration(Context context) {
        return (context != null ? context : Evernote.getAppContext()).getResources().getConfiguration();
    }

    public static boolean isTablet(Context context) {
        return configuration(context).smallestScreenWidthDp >= TABLET_MIN_DP;
    }

    /** Cached until {@link #refreshScreenInfo()}. */
    public static synchronized boolean isTablet() {
        if (sTablet == null) {
            sTablet = isTablet(null);
        }
        return sTablet;
    }

    public static boolean isPad() {
        return isTablet();
    }

    public static boolean isLargeScreen() {
        return (configuration(null).screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Lists show as grids on tablets. */
    public static boolean isGridView() {
        return isTablet();
    }

    /** A tablet in landscape: the layout of a desktop. */
    public static boolean isDesktopMode() {
        return isTablet() && configuration(null).orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTv() {
        UiModeManager uiMode = (UiModeManager) Evernote.getAppContext().getSystemService(Context.UI_MODE_SERVICE);
        return uiMode != null && uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** A device whose user may not install apps or add accounts (a restricted profile). */
    public static boolean isRestrictedMode() {
        android.os.UserManager um = (android.os.UserManager) Evernote.getAppContext().getSystemService(Context.USER_SERVICE);
        return um != null && um.getUserRestrictions().getBoolean(android.os.UserManager.DISALLOW_MODIFY_ACCOUNTS, false);
    }

    /** A device with a hinge: one that folds. */
    public static boolean isFoldable() {
        return Evernote.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE);
    }

    /** Forgets the cached screen kind, after the screen changed. */
    public static synchronized void refreshScreenInfo() {
        sTablet = null;
    }
}
