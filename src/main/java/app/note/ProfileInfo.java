package app.note;

/**
 * A member's role in a business.
 */
public enum ProfileInfo {
    NORMAL(1),
    ADMIN(2);

    private final int value;

    ProfileInfo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this value, or null when none has it. */
    public static ProfileInfo findByValue(int value) {
        for (ProfileInfo constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
