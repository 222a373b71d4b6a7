package com.obnevio.lightnote.membership

/**
 * Codes for LightUserInfo.presentSource; the account stores the raw Int.
 */
enum class PresentSource(val value: Int) {
    DEFAULT_PRESENT_SOURCE(0),//0
    YX_PLUS(1),//1 ：易记Plus套餐赠送
    YX_PREMIUM(2),//2 ：易记Premium套餐赠送
    YX_PRO(3),//"易记Pro套餐赠送"
    YX_SUPER_VIP(4),//"易记高级SuperVIP套餐赠送"
    VERSE_PRO(5),//"Verse Pro套餐赠送"
    VERSE_SUPER_VIP(6)//"Verse高级SuperVIP套餐赠送"
}
