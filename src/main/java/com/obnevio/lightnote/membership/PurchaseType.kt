/*
 * Named codes for the integer purchaseType field of LightUserInfo.
 */
package com.obnevio.lightnote.membership

enum class PurchaseType(val value: Int) {
    NO_PURCHASE(0),
    PURCHASE(1),
    PRESENT(2),
    YX_SYNC(3)
}
