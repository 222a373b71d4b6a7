package com.evernote.android.multishotcamera.util;

import java.io.File;
import java.io.IOException;

/**
 * Removing files and folders.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** Deletes the file, or the folder with all it holds; a missing file is no error. */
    public static void delete(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("Can't delete " + file);
        }
    }
}
