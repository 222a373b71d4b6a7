package app.api;

/** How an account can sign in with the name given. */
public enum LoginStatus {
    PASSWORD(1),
    NOT_FOUND(2),
    INVALID_FORMAT(3),
    SSO(4),
    INVITE_PENDING(5),
    PASSWORD_RESET(6);

    private final int value;

    LoginStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this wire value, or null. */
    public static LoginStatus findByValue(int value) {
        for (LoginStatus constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
