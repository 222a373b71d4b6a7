package app.note;

/**
 * How a contact is reached.
 */
public enum ContactType {
    EVERNOTE(1),
    SMS(2),
    FACEBOOK(3),
    EMAIL(4),
    TWITTER(5),
    LINKEDIN(6);

    private final int value;

    ContactType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this value, or null when none has it. */
    public static ContactType findByValue(int value) {
        for (ContactType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
