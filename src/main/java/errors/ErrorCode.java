package errors;

/**
 * Error codes carried by ParameterException and NoteSpec, written on the wire as their value.
 */
public enum ErrorCode {
    UNKNOWN(1),
    BAD_DATA_FORMAT(2),
    PERMISSION_DENIED(3),
    INVALID_AUTH(4),
    SHARD_UNAVAILABLE(5),
    BUSINESS_SECURITY_LOGIN_REQUIRED(6);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Returns the code with the given value, or null when none has it. */
    public static ErrorCode findByValue(int value) {
        for (ErrorCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return null;
    }
}
