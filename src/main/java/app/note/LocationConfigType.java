package app.note;

/** Places in the app that show marketing cards. */
public enum LocationConfigType {
    CARD(1),
    ANDROID_TOP(2);

    private final int value;

    LocationConfigType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this wire value, or null. */
    public static LocationConfigType findByValue(int value) {
        for (LocationConfigType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
