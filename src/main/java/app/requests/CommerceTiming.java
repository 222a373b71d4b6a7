package app.requests;

/** When a tier-selection display may show. */
public enum CommerceTiming {
    IMMEDIATELY(1),
    SUITABLE(2),
    BEFORE_FLE(3),
    AFTER_FLE(4),
    NOTE_CLOSE(5);

    private final int value;

    CommerceTiming(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this wire value, or null. */
    public static CommerceTiming findByValue(int value) {
        for (CommerceTiming constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
