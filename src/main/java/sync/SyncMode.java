package sync;

/**
 * How much of a linked notebook syncs, as its sync_mode column keeps it: nothing chosen yet, all
 * of it for offline use, its notes' metadata, never, or nothing since its share was revoked.
 */
public enum SyncMode {
    NONE(0),
    ALL(1),
    META(2),
    NEVER(3),
    REVOKED(4);

    private final int value;

    SyncMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
