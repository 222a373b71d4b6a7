package com.obnevio.lightnote.bean

import androidx.annotation.Keep

/**
 * 最近订阅方式("UNPAID", "ITUNES_PAID", "ANDROID_PAID")
 */
@Keep
enum class LatestRecurringType {
    /**
     * 未付费
     */
    UNPAID,

    /**
     * iTunes支付
     */
    ITUNES_PAID,

    /**
     * 安卓支付
     */
    ANDROID_PAID
}
