package com.obnevio.lightnote.membership

/**
 * Codes for LightUserInfo.paymentMode; the account stores the raw Int.
 */
enum class PaymentMode(val value: Int) {
    NONE_PAYMENT(0),//0 无
    ALIPAY(1),//1 支付宝
    WXPAY(2),//2 微信
    ITUNES(3),//3 ITUNES
    BALANCE(4),//4 余额支付
    PRESENT_MODE(5)//5 赠送服务
}
