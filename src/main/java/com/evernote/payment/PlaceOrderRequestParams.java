/*
 * Gson takes each JSON key from @SerializedName, so renaming a Java field keeps the key. With
 * Gson's defaults, channel and isWxRecurringPriceIncrease are always written as primitives, while
 * null strings are omitted.
 */
package com.evernote.payment;

import com.google.gson.annotations.SerializedName;

/**
 * 提交订单时的请求参数
 */
public class PlaceOrderRequestParams {

    @SerializedName("sku")
    public String sku;
    @SerializedName("channel")
    public int channel;
    @SerializedName("proratedPay")
    public String proratedPay;
    @SerializedName("version")
    public String version;
    @SerializedName("offer")
    public String offer;
    @SerializedName("auth")
    public String mAuth;
    @SerializedName("productCodes")
    public String productCodes;
    @SerializedName("store")
    public String store;

    @SerializedName("isWxRecurringPriceIncrease")
    public boolean isWxRecurringPriceIncrease = true;
}
