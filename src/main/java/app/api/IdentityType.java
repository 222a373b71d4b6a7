package app.api;

/** Kinds of sign-in name, and of whom a share goes to. */
public enum IdentityType {
    EMAIL(1),
    USERNAME(2),
    PHONE_NUMBER(3),
    EVERNOTE_USERID(4),
    IDENTITYID(5);

    private final int value;

    IdentityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this wire value, or null. */
    public static IdentityType findByValue(int value) {
        for (IdentityType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
