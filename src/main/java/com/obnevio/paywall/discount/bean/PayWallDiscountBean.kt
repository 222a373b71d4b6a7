/*
 * Gson-mapped promotion code settings: a promo code string, empty by default, plus an optional
 * pair of display texts keyed cn and en.
 */
package com.obnevio.paywall.discount.bean

import com.google.gson.annotations.SerializedName

/**
 * 促销码配置
 */
open class PayWallDiscountBean {

    @SerializedName("promo_code")
    var promotionCode = ""

    @SerializedName("text")
    var text: PayWallTextBean? = null

    class PayWallTextBean {

        @SerializedName("cn")
        var cn = ""

        @SerializedName("en")
        var en = ""
    }
}
