package com.evernote.util;

import com.evernote.Evernote;

import java.io.File;
import java.io.FileNotFoundException;

/** How much room the app's storage has, and how much its note files take. */
public final class StorageUtils {
    private StorageUtils() {
    }

    /**
     * The bytes free for the app: in its internal files directory when internal is true, else on
     * the storage that holds the note files.
     */
    public static long getAvailableStorage(boolean internal) throws FileNotFoundException {
        File dir = internal ? Evernote.getAppContext().getFilesDir() : new File(Global.file().getRootDir());
        return dir.getUsableSpace();
    }

    /** The bytes the note files take. */
    public static long getOccupiedStorage() throws FileNotFoundException {
        return sizeOf(new File(Global.file().getRootDir()));
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
