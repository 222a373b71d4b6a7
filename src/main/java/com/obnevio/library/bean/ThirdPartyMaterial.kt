/*
 * Describes one material as Gson reads it from JSON, keyed by the annotated names. Most fields are
 * read-only, but description and purchaseType can be reassigned after parsing. The two properties
 * declared in the body sit outside the JSON mapping.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ThirdPartyMaterial(
    @SerializedName("materialType")
    val materialType: ThirdPartyMaterialType?,

    @SerializedName("id")
    val id: String,

    @SerializedName("title")
    val title: String,

    @SerializedName("description")
    var description: String,

    @SerializedName("assetFormat")
    val assetFormat: String,

    @SerializedName("purchaseType")
    var purchaseType: ThirdPartyPurchaseType?,

    @SerializedName("userLimit")
    val userLimit: Int = 0,

    @SerializedName("productCode")
    val productCode: String,

    @SerializedName("status")
    val status: Int,

    @SerializedName("version")
    val version: String,

    @SerializedName("thumbnailUrl")
    val thumbnailUrl: String,

    @SerializedName("serviceLevel")
    val serviceLevel: Int,

    @SerializedName("content")
    val content: String,

    @SerializedName("materialSource")
    val materialSource: Int,

    @SerializedName("price")
    val price: Int
) {
    /**
     * Marked transient, so Gson neither writes nor reads it, and it stays null until assigned.
     */
    @Transient
    var materialImage: ThirdPartyMaterialImage? = null

    /**
     * Computed on each read, so it follows later changes to purchaseType.
     */
    val needPay: Boolean get() = purchaseType == ThirdPartyPurchaseType.PAID
}
