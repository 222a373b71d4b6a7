package com.evernote.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.evernote.util.Global;

/**
 * Loads note thumbnails off the main thread.
 */
public class ThumbnailLoader {

    /** Told when a thumbnail for one item of a list is ready. */
    public interface ThumbnailListener {
        void onThumbnailReady(String tag, int index, Object data);
    }

    /** Given the thumbnail, or null when the note has none; on the loading thread. */
    public interface ThumbnailCallback {
        void onBitmapReady(@Nullable Bitmap bitmap);
    }

    /** The thumbnail of the first note of the list: its first resource, from column 31 with its type in column 26. */
    public static void requestSnippetThumbnail(Context context, @Nullable NoteListCache notes, boolean isLinked,
                                               int width, int height, ThumbnailCallback callback) {
        if (notes == null || notes.getCount() == 0) {
            callback.onBitmapReady(null);
            return;
        }
        final String resourceGuid = notes.getStringColumn(0, 31);
        final String mime = notes.getStringColumn(0, 26);
        final Context app = context.getApplicationContext();
        new Thread(() -> callback.onBitmapReady(resourceGuid == null ? null
                : NoteListener.decodeThumbnail(app, resourceGuid, true, mime, null, 0, width, height, Global.accountManager().getAccount())),
                "SnippetThumbnail").start();
    }
}
