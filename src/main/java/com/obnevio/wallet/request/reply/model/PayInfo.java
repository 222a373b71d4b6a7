/*
 * Payment parameters returned by the server and mapped by Gson; pkg is bound to the JSON key
 * "package" because that word is a Java keyword.
 */
package com.obnevio.wallet.request.reply.model;

import com.google.gson.annotations.SerializedName;

/**
 * 支付返回的参数
 */
public class PayInfo {

    @SerializedName("package")
    public String pkg;
    public String appid;
    public String sign;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String _EXPIRE_TIME;
}
