package messagestore;

/** What a change to a chat thread did: renamed it, or added or removed a participant. */
public enum ChangeType {
    MESSAGE_THREAD_RENAMED(1),
    PARTICIPANT_ADDED(2),
    PARTICIPANT_REMOVED(3);

    private final int value;

    ChangeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type with this value, or null when none has it. */
    public static ChangeType findByValue(int value) {
        for (ChangeType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
