package com.evernote.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * Names, extensions and text searches of file paths.
 */
public class FileNameUtils {

    /** The part of the path after its last '/', without a query. */
    @Nullable
    public static String getFileName(@Nullable String path) {
        if (path == null) {
            return null;
        }
        int query = path.indexOf('?');
        String clean = query >= 0 ? path.substring(0, query) : path;
        return clean.substring(clean.lastIndexOf('/') + 1);
    }

    /** The extension after the file name's last dot, lower case; empty when it has none. */
    public static String getExtension(@Nullable String path) {
        String name = getFileName(path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(java.util.Locale.US);
    }

    public static String getExtension(@Nullable File file) {
        return file == null ? "" : getExtension(file.getName());
    }

    public static String getFileExtension(@Nullable String path) {
        return getExtension(path);
    }

    /** Where text is found in the string; -1 when it is not, or either is null. */
    public static int indexOf(@Nullable String string, @Nullable String text) {
        return string == null || text == null ? -1 : string.indexOf(text);
    }

    public static String join(Iterable<?> parts, String separator) {
        return TextUtils.join(separator, parts);
    }
}
