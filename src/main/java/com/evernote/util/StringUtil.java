package com.evernote.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * Null-safe string checks.
 */
public class StringUtil {

    public static boolean isEmpty(@Nullable CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(@Nullable CharSequence s) {
        return isEmpty(s);
    }

    public static boolean equals(@Nullable CharSequence a, @Nullable CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static String join(Iterable<?> parts, String separator) {
        return TextUtils.join(separator, parts);
    }
}
