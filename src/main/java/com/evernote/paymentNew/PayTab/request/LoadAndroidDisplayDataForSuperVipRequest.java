/*
 * Plain request data holder; @Keep stops shrinking tools from removing or renaming its fields.
 */
package com.evernote.paymentNew.PayTab.request;

import androidx.annotation.Keep;

@Keep
public class LoadAndroidDisplayDataForSuperVipRequest {
    public String auth;
    public String offer;
    public String superPromoCode;
    public int version;
}
