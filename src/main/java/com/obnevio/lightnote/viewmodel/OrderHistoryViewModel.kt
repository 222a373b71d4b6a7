/*
 * Supplies a paged list of orders and a flag that is true while the account auto-renews through a
 * payment mode other than ITUNES or PRESENT_MODE, plus a request that clears that auto-renewal.
 * OrderHistoryDataSource asks OrderHistoryRepository for ten orders per page number, starting at
 * zero. The Pager flow is cached in viewModelScope, so collectors share pages already loaded.
 * vipLiveData is computed once from the account info, and unsignAgreement recomputes and posts it
 * after the server reports success.
 */
package com.obnevio.lightnote.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import app.http.callback.ResponseCallback
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.OrderHistoryInfo
import com.obnevio.lightnote.bean.ResultCode
import com.obnevio.lightnote.bean.UnSignAgreementResponse
import com.obnevio.lightnote.bean.VipProductType
import com.obnevio.lightnote.membership.PaymentMode
import com.obnevio.lightnote.repository.OrderHistoryRepository
import com.obnevio.utils.fromJson
import com.obnevio.wallet.request.param.ListOrdersRequest
import app.gate.UserAgentInterceptor
import kotlinx.coroutines.flow.Flow
import app.device.LogcatLogger
import app.network.timeout.ErrorLogger
import android.util.Log

class OrderHistoryViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Page size 10 and initial load 10 match the pageSize sent with each request, so one load
     * equals one server page.
     */
    private val pagingData = Pager(PagingConfig(10, 1, initialLoadSize = 10)) {
        OrderHistoryDataSource()
    }.flow.cachedIn(viewModelScope)

    /**
     * Lazy, so account info is read on first access only; afterwards the value changes only
     * through unsignAgreement.
     */
    internal val vipLiveData: MutableLiveData<Boolean> by lazy {
        val appAccountInfo = Global.accountManager().account.info()
        MutableLiveData(
            appAccountInfo.isAutoRenew() && !(appAccountInfo.getPaymentMode() == PaymentMode.ITUNES.value
                    || appAccountInfo.getPaymentMode() == PaymentMode.PRESENT_MODE.value)
        )
    }

    inner class OrderHistoryDataSource : PagingSource<Int, OrderHistoryInfo>() {
        /**
         * Returning null makes every refresh start again from the default key 0.
         */
        override fun getRefreshKey(state: PagingState<Int, OrderHistoryInfo>): Int? = null

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OrderHistoryInfo> {
            try {
                val key = params.key ?: 0
                // Example: key 3 gives prevKey 2; keys 0 and 1 give no previous page.
                val prevKey = if (key > 1) key - 1 else null
                val listOrdersRequest = ListOrdersRequest().apply {
                    this.commonParams.pageNumber = key
                    this.commonParams.pageSize = 10
                    this.commonParams.productType = VipProductType.LIGHT_NOTE_VIP.value
                }
                val orderList = OrderHistoryRepository.getOrderList(listOrdersRequest)
                // An empty first page is reported as an error rather than as an empty list.
                if (orderList != null && orderList.isEmpty() && key == 0) {
                    return LoadResult.Error(Exception())
                }
                // Paging ends at the first empty page: key 2 with orders gives nextKey 3, an empty
                // result gives null. A null list throws here and is turned into LoadResult.Error
                // by the catch below.
                val nextKey = if (orderList!!.isNotEmpty()) key + 1 else null
                return LoadResult.Page(orderList, prevKey, nextKey)
            } catch (e: Exception) {
                if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                    LogcatLogger.log(Log.ERROR, null, null, "OrderHistoryDataSource load error:$e")
                }
                return LoadResult.Error(e)
            }
        }
    }

    /**
     * Posts to the unSignAgreement endpoint with the auth token, user agent, pay type and product
     * type; an absent token is sent as an empty header.
     */
    fun unsignAgreement() {
        val appAccountInfo = Global.accountManager().account.info()
        val postRequest = ErrorLogger.getInstance().post()
        postRequest.addHeader("auth", appAccountInfo.getAuthToken() ?: "")
        postRequest.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent())
        postRequest.addQueryParam("payType", appAccountInfo.getPayType().name)
        postRequest.addQueryParam("productType", VipProductType.LIGHT_NOTE_VIP.value.toString())
        postRequest.setUrl(appAccountInfo.getServiceUrl() + "/third/wallet/balances/v1/unSignAgreement")
        postRequest.enqueue(object : ResponseCallback() {
            override fun onFailure(httpCode: Int, body: String?) {
                ToastUtils.showToast(R.string.unsign_failed)
            }

            override fun onSuccess(httpCode: Int, body: String?) {
                // Only a 200 with a non-empty body is parsed; any other response, a non-success
                // code or a parse exception shows the failure toast.
                if (httpCode == 200 && !body.isNullOrEmpty()) {
                    try {
                        val response: UnSignAgreementResponse? = fromJson(
                            body,
                            UnSignAgreementResponse::class.java
                        )
                        if (response?.code == ResultCode.SUCCESS) {
                            Global.accountManager().account.info().let {
                                // Auto-renew is cleared on the local account first, then the flag
                                // is recomputed with the same rule as vipLiveData's initial value.
                                it.setAutoRenew(false)
                                val isVip = !(it.getPaymentMode() == PaymentMode.ITUNES.value
                                        || it.getPaymentMode() == PaymentMode.PRESENT_MODE.value)
                                // postValue is used because it accepts calls from whichever thread
                                // runs the callback.
                                vipLiveData.postValue(it.isAutoRenew() && isVip)
                            }
                            ToastUtils.showToast(R.string.unsign_success)
                        } else {
                            ToastUtils.showToast(R.string.unsign_failed)
                        }
                    } catch (e: Throwable) {
                        ToastUtils.showToast(R.string.unsign_failed)
                    }
                } else {
                    ToastUtils.showToast(R.string.unsign_failed)
                }
            }
        })
    }

    fun getPagingData(): Flow<PagingData<OrderHistoryInfo>> {
        return pagingData
    }

    fun getVipLiveData(): MutableLiveData<Boolean> {
        return vipLiveData
    }

}
