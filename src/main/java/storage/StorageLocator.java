package storage;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files: the app's folder on external storage when there is one, else
 * its internal files folder.
 */
public final class StorageLocator {

    private static final StorageLocator INSTANCE = new StorageLocator();

    private StorageLocator() {
    }

    public static StorageLocator getInstance() {
        return INSTANCE;
    }

    /** Null when no external storage is mounted. */
    public File getPrimaryDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    public File getFallbackDir(Context context) {
        return context.getFilesDir();
    }
}
