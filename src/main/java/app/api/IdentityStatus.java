package app.api;

/** State of an identity. */
public enum IdentityStatus {
    PHONE_NUMBER(1),
    VIRTUAL_PHONE(2),
    NOT_FOUND_PHONE(3),
    NOT_FOUND_PHONE_TWO_FACTOR_IN_USE(4),
    NOT_FOUND_USERNAME(5);

    private final int value;

    IdentityStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this wire value, or null. */
    public static IdentityStatus findByValue(int value) {
        for (IdentityStatus constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
