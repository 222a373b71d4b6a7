package com.obnevio.wallet.request.reply.model;

import pc.a_2;

/**
 * 支付返回的参数
 */
public class PayInfo {

    @a_2("package")
    public String pkg;
    public String appid;
    public String sign;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String _EXPIRE_TIME;
}
