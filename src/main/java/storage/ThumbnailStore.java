package storage;

import com.evernote.Evernote;
import com.evernote.client.Account;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import thumbstore.ThumbnailDataStore;

/**
 * The thumbnail store of each user, in its own directory under the app's files; each is opened
 * once and kept until it is closed or moved to the trash.
 */
public class ThumbnailStore extends ThumbnailDataStore {
    private static final Map<Integer, ThumbnailStore> OPEN = new HashMap<>();

    private ThumbnailStore(File dir) {
        super(dir);
    }

    private static File dirOf(int userId) {
        return new File(Evernote.getAppContext().getFilesDir(), "thumbnails/" + userId);
    }

    public static synchronized ThumbnailStore open(int userId) {
        ThumbnailStore store = OPEN.get(userId);
        if (store == null) {
            store = new ThumbnailStore(dirOf(userId));
            OPEN.put(userId, store);
        }
        return store;
    }

    public static synchronized void close(Account account) {
        OPEN.remove(account.getUserId());
    }

    /** Drops the entries whose writing never finished (empty files). */
    public static void compact(Account account) {
        File[] files = dirOf(account.getUserId()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.length() == 0) {
                file.delete();
            }
        }
    }

    /**
     * Closes the user's store and renames its directory out of the way; the renamed directory is
     * added to {@code trashed} for its caller to delete, or deleted here when that is null.
     */
    public static synchronized void moveToTrash(int userId, List<File> trashed) {
        OPEN.remove(userId);
        File dir = dirOf(userId);
        if (!dir.exists()) {
            return;
        }
        File trash = new File(dir.getParentFile(), "trash-" + userId + "-" + System.nanoTime());
        if (!dir.renameTo(trash)) {
            return;
        }
        if (trashed != null) {
            trashed.add(trash);
        } else {
            File[] files = trash.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            trash.delete();
        }
    }

    /** The stored bytes, or null when nothing is stored under the key. */
    public byte[] get(byte[] key) throws java.io.IOException {
        File file = file(key);
        return file.exists() ? java.nio.file.Files.readAllBytes(file.toPath()) : null;
    }
}
