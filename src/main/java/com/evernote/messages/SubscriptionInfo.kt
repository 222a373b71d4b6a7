/*
 * Holds a purchasable SKU with an optional subscription identifier.
 */
package com.evernote.messages

data class SubscriptionInfo(val subscription: String?, val sku: String)
