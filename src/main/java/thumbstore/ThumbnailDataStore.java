/*
 * Keeps byte arrays and bitmaps as files in one directory, one file per key. Every read, write or
 * delete first maps the key to a file through file(key), which also checks that the directory is
 * still there.
 */
package thumbstore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One account's note thumbnails, kept as one file per key in the store's directory.
 */
public class ThumbnailDataStore {
    private final File dir;

    /**
     * mkdirs also makes any missing parents, and its result is not checked, so a directory that
     * can't be made shows up only when file(key) later throws.
     */
    public ThumbnailDataStore(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /**
     * Maps the key to a file named by its bytes in lowercase hex, two digits each: the key {0x0a,
     * 0xff} gives the file 0aff. Throws ThumbnailStoreError when the directory is missing or is
     * not a directory.
     */
    protected File file(byte[] key) throws DataStore.ThumbnailStoreError {
        if (!dir.isDirectory()) {
            throw new DataStore.ThumbnailStoreError("No thumbnail store at " + dir);
        }
        StringBuilder name = new StringBuilder(key.length * 2);
        for (byte b : key) {
            name.append(String.format("%02x", b));
        }
        return new File(dir, name.toString());
    }

    /**
     * Writes over any entry already under the key.
     */
    public void put(byte[] key, byte[] value) throws IOException {
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write(value);
        }
    }

    public void putBitmap(byte[] key, Bitmap bitmap) throws IOException {
        try (OutputStream out = new FileOutputStream(file(key))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Null when nothing is stored under the key. */
    public Bitmap getBitmap(byte[] key) throws IOException {
        File file = file(key);
        // A file that exists but can't be decoded also gives null, as BitmapFactory.decodeFile
        // returns null then.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /** True when an entry was removed. */
    public boolean delete(byte[] key) throws IOException {
        return file(key).delete();
    }
}
