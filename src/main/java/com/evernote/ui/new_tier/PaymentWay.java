package com.evernote.ui.new_tier;

/**
 * How a checkout is paid: Alipay, WeChat Pay or the wallet balance; UNKNOWN when none is chosen.
 */
public enum PaymentWay {
    ALI_PAY,
    WX_PAY,
    BALANCE_PAY,
    UNKNOWN
}
