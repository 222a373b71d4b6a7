package app.requests;

/** The features whose state the client asks the service about. */
public enum FeatureFlag {
    WORKSPACES(1);

    private final int value;

    FeatureFlag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this wire value, or null. */
    public static FeatureFlag findByValue(int value) {
        for (FeatureFlag constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
