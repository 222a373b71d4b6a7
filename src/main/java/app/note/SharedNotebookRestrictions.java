package app.note;

/** Which shared notebooks a restricted user may still change; sent as an i32. */
public enum SharedNotebookRestrictions {
    ONLY_JOINED_OR_PREVIEW(1),
    NO_SHARED_NOTEBOOKS(2);

    private final int value;

    SharedNotebookRestrictions(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with the given value, or null for a value this client does not know. */
    public static SharedNotebookRestrictions findByValue(int value) {
        for (SharedNotebookRestrictions constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
