package thumbstore;

import java.io.IOException;

/** The errors of a store of entries kept under byte keys. */
public final class DataStore {

    private DataStore() {
    }

    /** The store itself can't be used, so no entry can be kept in it or read from it. */
    public static class ThumbnailStoreError extends IOException {
        public ThumbnailStoreError(String message) {
            super(message);
        }
    }
}
