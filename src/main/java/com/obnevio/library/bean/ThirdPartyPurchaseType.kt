package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/**
 * SerializedName values mirror each id, so change both together when editing constants.
 */
enum class ThirdPartyPurchaseType(val id: Int) {
    @SerializedName(value ="0")
    FREE(0),
    @SerializedName(value ="1")
    PAID(1),
    @SerializedName(value ="2")
    PURCHASED(2),
    @SerializedName(value ="3")
    VIP(3)
}
