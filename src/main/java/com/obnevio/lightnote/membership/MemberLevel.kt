package com.obnevio.lightnote.membership

/**
 * Codes for LightUserInfo.level, compared with the account's memoLevel.
 */
enum class MemberLevel(val value: Int = 0) {
    DEFAULT(0),//0:非会员
    BASIC(1),//1:基础会员
    PLUS(2)//2:高级会员
}
