package com.obnevio.wallet.request.param.account;

/**
 * Sets the trade passcode, with the sign that the SMS check gave.
 */
public class CreateTradePasscodeRequest {

    public String sign;
    public String passcode;
}
