package com.evernote.util;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Values carried by intents: files picked for a page, files and their types to import, and extras
 * read with a default.
 */
public class BundleUtils {

    /** A file to import, its MIME type and the name that the picker showed. */
    public static class UriAndMime {
        public Uri uri;
        @Nullable
        public String mime;
        @Nullable
        public String name;
    }

    /** A file a picker returned. */
    public static class SelectedFile {
        public final Uri uri;

        SelectedFile(Uri uri) {
            this.uri = uri;
        }
    }

    /** The files a picker's result holds: its clip items, else its data. */
    public static List<SelectedFile> getSelectedFiles(@Nullable Intent data) {
        List<SelectedFile> files = new ArrayList<>();
        if (data == null) {
            return files;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    files.add(new SelectedFile(clip.getItemAt(i).getUri()));
                }
            }
        } else if (data.getData() != null) {
            files.add(new SelectedFile(data.getData()));
        }
        return files;
    }

    /** The intent's serializable or parcelable extra, or the default when it has none of that type. */
    @SuppressWarnings("unchecked")
    public static <T> T getExtra(@Nullable Intent intent, String key, T defaultValue) {
        if (intent == null || !intent.hasExtra(key)) {
            return defaultValue;
        }
        Object value = intent.getExtras().get(key);
        if ((value instanceof Serializable || value instanceof Parcelable)
                && (defaultValue == null || defaultValue.getClass().isInstance(value))) {
            return (T) value;
        }
        return defaultValue;
    }
}
