package cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The thumbnails of note resources in memory, by guid, up to an eighth of the heap; the least
 * recently used go first.
 */
public final class ThumbnailCache {
    private static final ThumbnailCache INSTANCE = new ThumbnailCache();

    private final LruCache<String, Bitmap> bitmaps =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public static ThumbnailCache getInstance() {
        return INSTANCE;
    }

    public Bitmap get(String guid) {
        return bitmaps.get(guid);
    }

    public void put(String guid, Bitmap bitmap) {
        bitmaps.put(guid, bitmap);
    }

    public boolean contains(String guid) {
        return bitmaps.get(guid) != null;
    }

    public void remove(String guid) {
        bitmaps.remove(guid);
    }

    public void clear() {
        bitmaps.evictAll();
    }
}
