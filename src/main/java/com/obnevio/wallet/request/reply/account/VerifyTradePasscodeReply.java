/*
 * The wallet service's answer to a trade passcode check, as one boolean.
 */
package com.obnevio.wallet.request.reply.account;

public class VerifyTradePasscodeReply {

    public boolean result;
}
