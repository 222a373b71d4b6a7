package com.evernote.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/** View calls that differ between Android versions. */
public final class ViewCompatUtil {
    private ViewCompatUtil() {
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
