package com.evernote.ui.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * Screen and app facts the note editor checks: the screen height for cropping a note render, and
 * the installed app's version code.
 */
public class UiFileHelper {

    /** The screen height in pixels; a note render shorter than this is cropped to its content. */
    public static int screenHeightPixels() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** The version code of the app installed under the context's package. */
    @SuppressWarnings("deprecation")
    public static int appVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
