package app.api2

import com.obnevio.lightnote.bean.OrderHistoryResponse
import com.obnevio.wallet.request.param.ListOrdersRequest
import po.a_2
import po.i_2
import po.k_2
import po.o_2
import retrofit2.Response

interface OrderApi {

    @k_2("Content-Type: application/json")
    @o_2("/third/wallet/orders/v2/list")
    suspend fun listOrders(
        @i_2("authToken") token: String,
        @a_2 request: ListOrdersRequest
    ): Response<OrderHistoryResponse>
}
