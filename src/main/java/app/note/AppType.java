package app.note;

/** Kinds of app a marketing request comes from. No kind is named in this app, so a value read is kept only by its number's constant. */
public enum AppType {
    ;

    private final int value;

    AppType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this wire value, or null. */
    public static AppType findByValue(int value) {
        for (AppType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
