/*
 * Pairs one ThirdPartyMaterialProductInfo with the code and message strings that come with it.
 */
package com.obnevio.library.bean

data class ThirdPartyMaterialProductResponse(
    val code: String,
    val message: String,
    val product: ThirdPartyMaterialProductInfo
)
