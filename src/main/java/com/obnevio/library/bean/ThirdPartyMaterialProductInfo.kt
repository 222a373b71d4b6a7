/*
 * Carries one product's pricing, naming, status and attributes; prices are plain Int values kept
 * beside a separate currency string, and picUrls is a single String rather than a list.
 */
package com.obnevio.library.bean

data class ThirdPartyMaterialProductInfo(
    val createdTime: String,
    val currency: String,
    val desc: String,
    val discountPrice: Int,
    val introPrice: Int,
    val modifiedTime: String,
    val picUrls: String,
    val price: Int,
    val productAttributes: ProductAttributes,
    val productCode: String,
    val productId: Int,
    val productName: String,
    val productType: String,
    val sourceId: String,
    val status: String
)
