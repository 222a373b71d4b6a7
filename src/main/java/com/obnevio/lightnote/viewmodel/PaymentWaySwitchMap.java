/*
 * Holds two separate tables keyed by PaymentWay ordinal with the same contents, ALI_PAY 1 and
 * WX_PAY 2. Any other payment way reads 0 in both.
 */
package com.obnevio.lightnote.viewmodel;

import com.evernote.ui.new_tier.PaymentWay;

public final class PaymentWaySwitchMap {
    public static final int[] paymentWayMap;
    public static final int[] paymentWayMapAlt;
    static {
        int[] iArr = new int[PaymentWay.values().length];
        iArr[PaymentWay.ALI_PAY.ordinal()] = 1;
        iArr[PaymentWay.WX_PAY.ordinal()] = 2;
        paymentWayMap = iArr;

        int[] iArrAlt = new int[PaymentWay.values().length];
        iArrAlt[PaymentWay.ALI_PAY.ordinal()] = 1;
        iArrAlt[PaymentWay.WX_PAY.ordinal()] = 2;
        paymentWayMapAlt = iArrAlt;
    }
}
