/*
 * Lists the membership kinds, each with a fixed integer code that type() returns.
 */
package com.obnevio.membership.model;

public enum MembershipType {

    /**
     * 不是会员
     */
    NONE(0),

    /**
     * 时光VIP
     */
    TIME_VIP(4),

    /**
     * 素材VIP
     */
    MATERIAL_VIP(5),

    /**
     * AIVIP
     */
    AI_VIP(8),

    /**
     * versevip
     */
    VERSE_VIP(10),

    YX_VIP(12),

    /**
     * memoVIP
     */
    MEMO_VIP(15),
    ;

    /**
     * The codes skip numbers, so they differ from ordinal(): AI_VIP has ordinal 3 but code 8.
     */
    private final int type;

    MembershipType(int type) {
        this.type = type;
    }

    public int type() {
        return type;
    }
}
