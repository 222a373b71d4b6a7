/*
 * Holds the order number, channel, offer and auth for Gson, which writes each field under its
 * @SerializedName key; isWxRecurringPriceIncrease starts as true.
 */
package com.evernote.payment;

import com.google.gson.annotations.SerializedName;

public class PaymentQueryParam {

    @SerializedName("orderNumber")
    public String mOrderNumber;

    @SerializedName("channel")
    public int mChannel;

    /**
     * 套餐号
     */
    @SerializedName("offer")
    public String mOffer;

    @SerializedName("auth")
    public String mAuth;

    @SerializedName("isWxRecurringPriceIncrease")
    public boolean isWxRecurringPriceIncrease = true;

}
