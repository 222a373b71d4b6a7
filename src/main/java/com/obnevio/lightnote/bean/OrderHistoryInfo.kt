/*
 * Gson-mapped record of one past order: the JSON field title goes into name, and both payType and
 * payTypeDisplay are read as PayType values.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import pay.PayType

@Keep
data class OrderHistoryInfo(
    @SerializedName("title")
    var name: String,
    @SerializedName("createdTime")
    var createdTime: Long,
    @SerializedName("orderNumber")
    var orderNumber: String,
    @SerializedName("chargedPrice")
    var chargedPrice: Long,
    @SerializedName("payType")
    var payType: PayType,
    @SerializedName("payTypeDisplay")
    var payTypeDisplay: PayType
)
