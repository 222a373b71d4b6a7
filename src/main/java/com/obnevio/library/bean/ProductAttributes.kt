/*
 * Holds a product's coin price and coin discount price as strings.
 */
package com.obnevio.library.bean

data class ProductAttributes(val everCoinDiscountPrice: String, val everCoinPrice: String)
