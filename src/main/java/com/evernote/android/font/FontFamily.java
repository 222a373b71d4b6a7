package com.evernote.android.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The font families that the app's texts use, by their system family names; the icon font "puck"
 * falls back to the default family where the system has none by that name.
 */
public enum FontFamily {
    ROBOTO_LIGHT("sans-serif-light"),
    ROBOTO_REGULAR("sans-serif"),
    ROBOTO_MEDIUM("sans-serif-medium"),
    PUCK("puck");

    private final String familyName;

    FontFamily(String familyName) {
        this.familyName = familyName;
    }

    public Typeface getTypeface(Context context) {
        return Typeface.create(familyName, Typeface.NORMAL);
    }
}
