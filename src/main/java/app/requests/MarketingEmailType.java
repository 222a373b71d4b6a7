package app.requests;

/** Kinds of marketing email the service sends. */
public enum MarketingEmailType {
    DESKTOP_UPSELL(1);

    private final int value;

    MarketingEmailType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this wire value, or null. */
    public static MarketingEmailType findByValue(int value) {
        for (MarketingEmailType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
