package com.obnevio.library.bean

import pc.a_2

/**
 * a_2 values mirror each id, so change both together when editing constants.
 */
enum class ThirdPartyPurchaseType(val id: Int) {
    @a_2(value ="0")
    FREE(0),
    @a_2(value ="1")
    PAID(1),
    @a_2(value ="2")
    PURCHASED(2),
    @a_2(value ="3")
    VIP(3)
}
