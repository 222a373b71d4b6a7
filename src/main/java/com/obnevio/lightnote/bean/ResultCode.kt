/*
 * Request result codes, each tied to an Int from 0 to 16, with UNKNOWN as 0 and SUCCESS as 1.
 */
package com.obnevio.lightnote.bean

/**
 * Declaration order is not code order: UN_SIGN_AGREEMENT_FAILED is 11 yet comes before
 * ALREADY_UN_SIGN_AGREEMENT at 10, so ordinal cannot stand in for code.
 */
enum class ResultCode(val code: Int) {
    //默认
    UNKNOWN(0),

    /**
     * 成功
     */
    SUCCESS(1),

    /**
     * 无效的参数
     */
    INVALID_PARAM(2),

    /**
     * 拒绝的请求
     */
    PERMISSION_DENIED(3),

    /**
     * 不存在的请求
     */
    NOT_EXIST(4),

    /**
     * 已经存在的
     */
    EXISTED(5),

    /**
     * 操作过于频繁
     */
    TOO_OFTEN(6),

    /**
     * 超过限制（限量、限速等）
     */
    RATE_LIMIT_REACHED(7),

    /**
     * 支付失败
     */
    PAY_FAILED(8),

    /**
     * 签约失败
     */
    SIGN_AGREEMENT_FAILED(9),

    /**
     * 解除签约失败
     */
    UN_SIGN_AGREEMENT_FAILED(11),

    /**
     * 已经解除签约
     */
    ALREADY_UN_SIGN_AGREEMENT(10),

    /**
     * 不支持Apple签约
     */
    NOT_SUPPORT_UN_SGIN_ITUNES(12),

    /**
     * 自动扣费失败
     */
    AUTO_CHARGE_FAILED(13),

    /**
     * 失败，一般用于未知的错误
     */
    FAIL(14),

    /**
     * 不支持自动扣费
     */
    NOT_SUPPORT_AUTO_CHARGE(15),

    /**
     * 自动扣费处理中
     */
    CHARGE_ACCEPT(16)
}
