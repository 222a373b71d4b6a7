package com.evernote.messaging;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * Names of people as the sharing and chat screens show them.
 */
public final class ContactNameFormatter {

    /** How much of a name to show. */
    public enum NameStyle {
        FULL
    }

    private ContactNameFormatter() {
    }

    /** The name in the style, trimmed; an empty name for none. */
    public static String formatName(String name, NameStyle style) {
        return name == null ? "" : name.trim();
    }

    /** The names in a list for a sentence: "Ann, Bob" (the locale's list separator). */
    public static String joinNames(Context context, List<String> names) {
        return TextUtils.join(", ", names);
    }
}
