package com.evernote.widget;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Thumbnails drawn into widgets, kept up to 4 MB and emptied when the app goes to the background. */
public final class WidgetBitmapCache extends LruCache<String, Bitmap> {
    private static final WidgetBitmapCache CACHE = new WidgetBitmapCache(4 * 1024 * 1024);

    private WidgetBitmapCache(int maxBytes) {
        super(maxBytes);
    }

    public static WidgetBitmapCache getCache() {
        return CACHE;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
