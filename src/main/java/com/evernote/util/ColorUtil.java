package com.evernote.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

/**
 * Colour blending and drawable tints.
 */
public class ColorUtil {

    /** The colour fraction of the way from one colour to another. */
    public static int interpolateColor(int from, int to, float fraction) {
        return ColorUtils.blendARGB(from, to, Math.max(0f, Math.min(1f, fraction)));
    }

    public static int blendColors(int from, int to, float ratio) {
        return interpolateColor(from, to, ratio);
    }

    /** Tints the drawable with the colour; on a copy of its own when mutate is set. */
    @Nullable
    public static Drawable tint(@Nullable Drawable drawable, int color, boolean mutate) {
        if (drawable == null) {
            return null;
        }
        Drawable target = mutate ? drawable.mutate() : drawable;
        target.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return target;
    }

    @Nullable
    public static Drawable tintDrawable(@Nullable Drawable drawable, int color, boolean mutate) {
        return tint(drawable, color, mutate);
    }

}
