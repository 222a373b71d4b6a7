package com.evernote.util;

import android.text.TextUtils;
import android.widget.TextView;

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

    /** The text a field holds, as a string. */
    public static String getText(TextView view) {
        return view.getText().toString();
    }

    public static String join(Iterable<?> parts, String separator) {
        return TextUtils.join(separator, parts);
    }

    /** The second text right after the first, as one. */
    public static String join(String first, String second) {
        return first + second;
    }
}
