/*
 * Numbers six PayType constants 1 to 6 in the order listed, from ALIPAY_APP to BALANCE_NON_ITUNES,
 * keyed by ordinal; every other PayType reads 0.
 */
package com.obnevio.lightnote.ui;

import pay.PayType;

public final class PaymentTypeSwitchMap {
    public static final int[] payTypeMap;

    static {
        int[] iArr = new int[PayType.values().length];
        iArr[PayType.ALIPAY_APP.ordinal()] = 1;
        iArr[PayType.WXPAY_APP.ordinal()] = 2;
        iArr[PayType.ALIPAY_APP_RECURRING.ordinal()] = 3;
        iArr[PayType.FREE_WITH_ALIPAY_SIGN.ordinal()] = 4;
        iArr[PayType.BALANCE_PAY_WITH_ALIPAY_APP_SIGN.ordinal()] = 5;
        iArr[PayType.BALANCE_NON_ITUNES.ordinal()] = 6;
        payTypeMap = iArr;
    }
}
