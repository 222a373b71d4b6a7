/*
 * Gson writes these fields under their @SerializedName keys. @Keep stops code shrinking from
 * removing or renaming the class that this mapping depends on.
 */
package com.evernote.payment;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class TierDataRequestParams {

    @SerializedName("offer")
    public String offer;

    @SerializedName("version")
    public int version;

    @SerializedName("auth")
    public String mAuth;

    @SerializedName("promoCode")
    public String promoCode;
}
