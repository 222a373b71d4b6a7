package com.obnevio.lightnote.bean

import androidx.annotation.Keep

/**
 * @param quotaTotal 允许使用容量
 * @param quotaUsed 已使用容量
 * @param userId 用户ID
 * @param serviceLevel 会员等级
 */
@Keep
data class UserInfoBean(
    var quotaTotal: Long,
    var quotaUsed: Long,
    var userId: Int,
    var serviceLevel: String
)
