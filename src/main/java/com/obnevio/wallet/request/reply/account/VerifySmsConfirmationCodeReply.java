package com.obnevio.wallet.request.reply.account;

/**
 * The sign that allows setting the trade passcode; empty when the code was wrong.
 */
public class VerifySmsConfirmationCodeReply {

    public String sign;
}
