/*
 * Gson-mapped offer for new users, holding a target account type, a promo code, a day count that
 * defaults to 0 and optional icon data.
 */
package com.obnevio.paywall.discount.bean

import com.google.gson.annotations.SerializedName

open class PayWallDiscountNewUserBean {
    @SerializedName("target_account_type")
    var targetAccountType: String = ""

    @SerializedName("promo_code")
    var promotionCode: String = ""

    @SerializedName("icon")
    var icon: IconBean? = null

    @SerializedName("days")
    var days: Int = 0

    /**
     * Icon variants at 3x and 2x scale; either may be absent, and each holds light and dark theme
     * strings that default to empty.
     */
    class IconBean {
        @SerializedName("3x")
        var x3: IconSizeBean? = null

        @SerializedName("2x")
        var x2: IconSizeBean? = null

        class IconSizeBean {
            @SerializedName("light")
            var light: String = ""

            @SerializedName("dark")
            var dark: String = ""
        }
    }
}
