/*
 * Holds the membership payload that Gson fills from the JSON keys named in each SerializedName.
 * LightUserInfoManager copies some of these fields into the signed-in account's info; level is
 * read from the key memoServiceLevel.
 */
package com.obnevio.lightnote.membership

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LightUserInfo(
        @SerializedName("memoServiceLevel")
        val level: Int,
        @SerializedName("purchaseType")
        val purchaseType: Int,
        @SerializedName("presentSource")
        val presentSource: Int,
        @SerializedName("npd")
        val npd: Long,
        @SerializedName("paymentMode")
        val paymentMode: Int,
        @SerializedName("quotaTotal")
        val quotaTotal: Long,
        @SerializedName("quotaUsed")
        val quotaUsed: Long,
        @SerializedName("uploadLimitEnd")
        val uploadLimitEnd: Long,
        @SerializedName("autorenewStatus")
        val autorenewStatus: Int,

        @SerializedName("spaceTotal")
        val spaceTotal: Long,
        @SerializedName("spaceUsed")
        val spaceUsed: Long
)
