/*
 * Measures the free and total bytes of the data directory, and of external storage when it is
 * mounted, through StatFs. The public getters pick the volume. free and total do the measuring and
 * turn a path that StatFs rejects into -1, which formatSize shows as "?".
 */
package com.evernote.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.evernote.Evernote;

import java.io.File;

/**
 * Free and total bytes of the app's internal storage and of the external storage; -1 when a
 * volume can't be measured, such as external storage that is not mounted.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    public static String formatSize(long bytes) {
        return bytes < 0 ? "?" : Formatter.formatFileSize(Evernote.getAppContext(), bytes);
    }

    public static long getInternalFree() {
        return free(Environment.getDataDirectory());
    }

    public static long getInternalTotal() {
        return total(Environment.getDataDirectory());
    }

    public static long getExternalFree() {
        // Any state other than MEDIA_MOUNTED, including a read-only mount, gives -1 without
        // calling StatFs.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? free(Environment.getExternalStorageDirectory()) : -1;
    }

    public static long getExternalTotal() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? total(Environment.getExternalStorageDirectory()) : -1;
    }

    private static long free(File path) {
        try {
            return new StatFs(path.getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    private static long total(File path) {
        try {
            return new StatFs(path.getPath()).getTotalBytes();
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }
}
