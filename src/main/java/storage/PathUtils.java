package storage;

import android.content.Context;

/**
 * Where a stored file lies: in the app's private data directory, or on removable storage.
 */
public final class PathUtils {
    private PathUtils() {
    }

    public static boolean isOnSdCard(Context context, String path) {
        return path != null && !path.startsWith(context.getApplicationInfo().dataDir);
    }
}
