package app.requests;

/** Who a tier-selection display is aimed at. */
public enum CommerceTargeting {
    REGULAR_TSD(1),
    TARGETED_UPSELL(2);

    private final int value;

    CommerceTargeting(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this wire value, or null. */
    public static CommerceTargeting findByValue(int value) {
        for (CommerceTargeting constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
