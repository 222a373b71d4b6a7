/*
 * Integer auto-renew codes; LightUserInfoManager treats only RECURRING (1) as auto-renewing.
 */
package com.obnevio.lightnote.membership

enum class AutorenewStatus(val value: Int = 0) {
    NON_RECURRING(0),//非周期购买
    RECURRING(1),//周期性购买
    CANNELLATION(2)//取消周期性购买（已取消）
}
