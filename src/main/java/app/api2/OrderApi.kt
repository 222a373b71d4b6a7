/*
 * Declares a Retrofit service with one suspending call that posts a ListOrdersRequest as JSON,
 * with the token sent in the authToken header.
 */
package app.api2

import com.obnevio.lightnote.bean.OrderHistoryResponse
import com.obnevio.lightnote.http.CachedService
import com.obnevio.wallet.request.param.ListOrdersRequest
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.Response

interface OrderApi : CachedService {

    /**
     * Returns the raw Response rather than the body, so callers can check the HTTP status before
     * reading OrderHistoryResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/wallet/orders/v2/list")
    suspend fun listOrders(
        @Header("authToken") token: String,
        @Body request: ListOrdersRequest
    ): Response<OrderHistoryResponse>
}
