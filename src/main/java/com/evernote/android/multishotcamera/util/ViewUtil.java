package com.evernote.android.multishotcamera.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Sizes of the system bars and of dp values, in pixels.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    public static int getStatusBarHeight(Resources resources) {
        return dimension(resources, "status_bar_height");
    }

    /** The navigation bar's height in portrait, or its width in landscape. */
    public static int getNavBarHeight(Context context, boolean portrait) {
        return dimension(context.getResources(), portrait ? "navigation_bar_height" : "navigation_bar_width");
    }

    public static int dpToPixels(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    private static int dimension(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
