/*
 * VIP product kinds keyed by Int values 0–9, 12 and 15; unsign requests default to LIGHT_NOTE_VIP.
 */
package com.obnevio.lightnote.bean

enum class VipProductType(val value: Int) {

    //UGC空间
    UGCYXBJ(0),
    UGCPER(1),

    ASR(2),

    BALANCE(3),

    //扫描VIP
    SCANNER_VIP(4),
    //素材VIP
    MATERIAL_VIP(5),
    //字体VIP
    FONT(6),

    THIRD_IMAGE(7),
    AI_VIP(8),
    ACADEMY(9),

    YX_VIP(12),

    /***
     * 轻笔记VIP
     */
    LIGHT_NOTE_VIP(15)
}
