package constants;

/**
 * The outcome of a material library request: the code in the server's answer, or a local
 * outcome (negative codes) when no answer came.
 */
public enum HttpResultCode {
    SUCCESS(0),
    OK(1),
    LOGGED(2),
    NO_CHANGE(3),
    DELETE_SYNCED(4),
    SUCCESS_DIRTY(5),
    SUCCESS_INVALID(6),
    DELETE_UNKNOWN(7),
    UNAUTHORIZED(401),
    MATERIAL_EXISTS(10001),
    MATERIAL_NOT_EXISTS(10002),
    EXCEED_UPLOAD_LIMIT(10003),
    EXCEED_SINGLE_FILE_LIMIT(10004),
    EXCEED_QUOTA(10005),
    LOCK_ACQUISITION_FAILURE(10006),
    UNKNOWN(-1),
    NO_RESPONSE(-2),
    UNKNOWN_HOST(-3);

    private final int code;

    HttpResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The outcome with this code; a code the app does not know is UNKNOWN. */
    public static HttpResultCode fromCode(int code) {
        for (HttpResultCode result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return UNKNOWN;
    }
}
