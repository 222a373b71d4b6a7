package app.note;

/**
 * The account's service tier. BASIC to PRO carry the values 1 to 5 that the tier pages and the
 * stored preferences index by; PLUS_MINUS is a level no upgrade step reaches.
 */
public enum ServiceLevel {
    BASIC(1),
    PLUS(2),
    PREMIUM(3),
    BUSINESS(4),
    PRO(5),
    PLUS_MINUS(-1);

    private final int value;

    ServiceLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Returns the level with the given value, or null when none has it. */
    public static ServiceLevel findByValue(int value) {
        for (ServiceLevel level : values()) {
            if (level.value == value) {
                return level;
            }
        }
        return null;
    }
}
