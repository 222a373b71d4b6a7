package app.note;

/**
 * What the members of a business may do with a notebook published to it.
 */
public enum NotebookPrivilege {
    READ_NOTEBOOK(1),
    MODIFY_NOTEBOOK_PLUS_ACTIVITY(2),
    READ_NOTEBOOK_PLUS_ACTIVITY(3),
    FULL_ACCESS(5),
    BUSINESS_FULL_ACCESS(6);

    private final int value;

    NotebookPrivilege(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this value, or null when none has it. */
    public static NotebookPrivilege findByValue(int value) {
        for (NotebookPrivilege constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
