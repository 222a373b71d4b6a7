package results;

/** The service's answer to whether an account is bound to a third-party sign-in, read from its JSON. */
public class BindStatusResult {
    /** 200 when the account is bound. */
    private int code;
    private Content content;

    /** The bound account's nickname, or null when the account is not bound or the answer names none. */
    public String getNickname() {
        return code == 200 && content != null ? content.nickname : null;
    }

    static class Content {
        String nickname;
    }
}
