package app.note;

/** Kinds of place a marketing request is made for. No kind is named in this app, so a value read is kept only by its number's constant. */
public enum LocationType {
    ;

    private final int value;

    LocationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this wire value, or null. */
    public static LocationType findByValue(int value) {
        for (LocationType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
