package results;

import java.util.List;

/** The service's answer to a request for a one-time code, read from its JSON. */
public class OtpSendResult {
    /** Set when a code was sent; the code is verified under it. */
    private String sessionId;
    /** Why no code was sent: each error has a code such as "otp.too.often.error". */
    private List<SendError> errors;

    public String getSessionId() {
        return sessionId;
    }

    /** The first error's code, or null when the answer has none. */
    public String getErrorCode() {
        return errors == null || errors.isEmpty() || errors.get(0) == null ? null : errors.get(0).code;
    }

    static class SendError {
        String code;
    }
}
