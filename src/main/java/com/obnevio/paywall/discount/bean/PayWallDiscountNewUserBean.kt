package com.obnevio.paywall.discount.bean

import pc.a_2

open class PayWallDiscountNewUserBean {
    @a_2("target_account_type")
    var targetAccountType: String = ""

    @a_2("promo_code")
    var promotionCode: String = ""

    @a_2("icon")
    var icon: IconBean? = null

    @a_2("days")
    var days: Int = 0

    /**
     * Icon strings per scale (3x, 2x), each split into light and dark variants; either scale may
     * stay null.
     */
    class IconBean {
        @a_2("3x")
        var x3: IconSizeBean? = null

        @a_2("2x")
        var x2: IconSizeBean? = null

        class IconSizeBean {
            @a_2("light")
            var light: String = ""

            @a_2("dark")
            var dark: String = ""
        }
    }
}
