package com.evernote.util;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Text made safe for a URL.
 */
public class EncodingUtil {

    /** The text with every character outside a URL's unreserved set percent-encoded (UTF-8). */
    public static String encode(@Nullable String text) {
        return text == null ? "" : Uri.encode(text);
    }

    /** A file path or URL with each path part encoded, its slashes kept. */
    public static String encodeUrl(@Nullable String url) {
        return url == null ? "" : Uri.encode(url, "/:");
    }
}
