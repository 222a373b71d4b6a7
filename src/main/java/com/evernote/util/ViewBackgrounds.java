package com.evernote.util;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/** Solid backgrounds with a chosen set of rounded corners. */
public final class ViewBackgrounds {
    private ViewBackgrounds() {
    }

    /** Rounds the corners that are set: top left, top right, bottom right, bottom left. */
    public static void setRoundedBackground(View view, int color, int radius, boolean topLeft, boolean topRight,
                                            boolean bottomRight, boolean bottomLeft) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        float tl = topLeft ? radius : 0;
        float tr = topRight ? radius : 0;
        float br = bottomRight ? radius : 0;
        float bl = bottomLeft ? radius : 0;
        background.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        view.setBackground(background);
    }
}
