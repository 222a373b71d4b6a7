package sync;

/**
 * Which notes sync, by the key of the source they came from. The app keeps no source out of
 * sync: a note of any source, or of none, syncs.
 */
public final class SyncSettings {
    private SyncSettings() {
    }

    public static boolean isSyncEnabled(String sourceKey) {
        return true;
    }
}
