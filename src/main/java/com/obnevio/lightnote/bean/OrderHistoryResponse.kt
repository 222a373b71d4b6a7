/*
 * Gson-mapped order-history reply carrying a code, a message and the list of OrderHistoryInfo
 * entries.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OrderHistoryResponse(
    @SerializedName("code")
    val code: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("orders")
    val orders: List<OrderHistoryInfo>
)
