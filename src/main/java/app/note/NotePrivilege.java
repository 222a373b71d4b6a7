package app.note;

/**
 * What a note share lets the recipient do.
 */
public enum NotePrivilege {
    READ_NOTE(1),
    MODIFY_NOTE(2),
    FULL_ACCESS(3);

    private final int value;

    NotePrivilege(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this value, or null when none has it. */
    public static NotePrivilege findByValue(int value) {
        for (NotePrivilege constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
