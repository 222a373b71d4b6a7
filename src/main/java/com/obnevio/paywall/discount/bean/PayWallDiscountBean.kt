package com.obnevio.paywall.discount.bean

import pc.a_2

/**
 * 促销码配置
 */
open class PayWallDiscountBean {

    /**
     * Starts empty, so the field is never null even before any value is assigned.
     */
    @a_2("promo_code")
    var promotionCode = ""

    @a_2("text")
    var text: PayWallTextBean? = null

    /**
     * Holds the Chinese and English forms of the promotion text; both default to empty.
     */
    class PayWallTextBean {

        @a_2("cn")
        var cn = ""

        @a_2("en")
        var en = ""
    }
}
