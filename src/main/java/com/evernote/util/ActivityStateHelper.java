package com.evernote.util;

import android.app.Activity;
import android.content.res.TypedArray;

/** Puts an activity's window back as its theme has it once an action mode is over. */
public final class ActivityStateHelper {
    private ActivityStateHelper() {
    }

    /** The status bar takes the theme's colour again. */
    public static void reset(Activity activity) {
        if (activity == null) {
            return;
        }
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.statusBarColor});
        activity.getWindow().setStatusBarColor(a.getColor(0, activity.getWindow().getStatusBarColor()));
        a.recycle();
    }
}
