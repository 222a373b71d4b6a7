/*
 * Reports whether the screen is in landscape, read fresh from the context's resource configuration
 * on each call.
 */
package com.evernote.util;

import android.content.Context;
import android.content.res.Configuration;

/** The screen's current orientation. */
public final class OrientationUtil {
    private OrientationUtil() {
    }

    public static boolean isLandscape(Context context) {
        // Portrait and undefined orientations both return false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
