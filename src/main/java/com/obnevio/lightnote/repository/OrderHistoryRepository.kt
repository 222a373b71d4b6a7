/*
 * Fetches the signed-in account's order history. The account's auth token and the caller's filter
 * go through OrderApi, the response is logged at error level, and only its orders are returned.
 */
package com.obnevio.lightnote.repository

import app.api2.OrderApi
import com.evernote.util.Global
import com.obnevio.lightnote.bean.OrderHistoryInfo
import com.obnevio.wallet.request.param.ListOrdersRequest
import app.device.LogcatLogger
import com.obnevio.lightnote.http.ServiceFactory
import android.util.Log

object OrderHistoryRepository {
    suspend fun getOrderList(request: ListOrdersRequest):List<OrderHistoryInfo>? {
        val orderApi = ServiceFactory.getService(OrderApi::class.java)
        val response = orderApi.listOrders(
            Global.accountManager().account.info().authToken ?: "",
            request
        ).body()
        // priority 6: error level
        if (LogcatLogger.isLoggable(Log.ERROR, null)) {
            LogcatLogger.log(Log.ERROR, null, null, "thread  ${Thread.currentThread().name}  getOrderList : $response")
        }
        // Null whenever the call yields no body.
        return response?.orders
    }
}
