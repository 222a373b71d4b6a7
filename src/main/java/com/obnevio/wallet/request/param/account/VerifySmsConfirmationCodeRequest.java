package com.obnevio.wallet.request.param.account;

/**
 * The code the user got by SMS, to be allowed to set the trade passcode.
 */
public class VerifySmsConfirmationCodeRequest {

    public String code;
}
