package app.requests;

/** The layouts of the tier-selection display. */
public enum TsdVariation {
    FULLSCREEN1BUTTON_DISMISS(1),
    FULLSCREEN1BUTTON_NODISMISS(2),
    FULLSCREEN3BUTTONS_DEFAULT(3),
    FULLSCREEN3BUTTONS_DISMISS(4),
    FULLSCREEN3BUTTONS_NODISMISS(5),
    FULLSCREEN_DISCOUNT(6),
    FULLSCREEN_SINGLESDAY(7);

    private final int value;

    TsdVariation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this wire value, or null. */
    public static TsdVariation findByValue(int value) {
        for (TsdVariation constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
