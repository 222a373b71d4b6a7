package com.obnevio.wallet.request.reply.account;

/**
 * The answer to a request for an SMS code: the code itself (shown on test servers), or why none
 * was sent.
 */
public class SendSmsConfirmationCodeReply {

    public String confirmationCode;
    public String code;

    public boolean isTooOften() {
        return "TOO_OFTEN".equals(code);
    }

    public boolean isRateLimitReched() {
        return "RATE_LIMIT_REACHED".equals(code);
    }
}
