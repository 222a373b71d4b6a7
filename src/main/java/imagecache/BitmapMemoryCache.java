package imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The app's decoded pictures in memory, up to an eighth of the heap, the least used going first. */
public final class BitmapMemoryCache {
    private static final BitmapMemoryCache INSTANCE = new BitmapMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));

    private final LruCache<String, Bitmap> cache;

    private BitmapMemoryCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static BitmapMemoryCache getInstance() {
        return INSTANCE;
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public boolean contains(String key) {
        return cache.get(key) != null;
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public void clear() {
        cache.evictAll();
    }
}
