/*
 * Turns the SKU list response into the ordered SKU list and tier data shown on the payment screen.
 * A 200 response with a non-empty body is parsed from its result field. The view model may first
 * add a free-trial SKU, then the plus plan's recurring year, recurring month, one-time year and
 * one-time month SKUs are appended in that order. The first free-trial or annual SKU is
 * preselected. Both LiveData values are set on every path, with empty values on failure.
 */
package com.obnevio.lightnote.viewmodel

import term.TermUtil
import com.obnevio.lightnote.membership.bean.LightMembershipResult
import com.obnevio.lightnote.membership.bean.LightTierData
import com.obnevio.lightnote.membership.bean.LightSkuDetail
import com.obnevio.utils.fromJson
import app.http.callback.ResponseCallback
import logging.Logger
import org.json.JSONObject
import java.net.HttpURLConnection
import android.util.Log

class SkuListFetchCallback(
    private val viewModel: LightPaymentViewModel
) : ResponseCallback() {

    /**
     * Empty values are still published so observers stop waiting.
     */
    override fun onFailure(statusCode: Int, error: String?) {
        viewModel.getSkuListLive().value = ArrayList()
        viewModel.getTierDataLive().value = LightTierData()
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, null, "request for fetchSkuListData error,statusCode=$statusCode,error=$error")
        }
    }

    override fun onSuccess(statusCode: Int, responseText: String?) {
        val skus = ArrayList<LightSkuDetail>()
        var tierDetail: LightTierData? = null
        // A non-200 code or an empty body skips parsing and publishes an empty list.
        if (statusCode == HttpURLConnection.HTTP_OK && !responseText.isNullOrEmpty()) {
            try {
                val result = JSONObject(responseText).optString("result").let { jsonData ->
                    fromJson<LightMembershipResult>(jsonData, LightMembershipResult::class.java)
                }
                tierDetail = result?.tierData
                viewModel.addFreeTrialSku(skus, result)
                result?.skuData?.plus?.run {
                    recurring?.yearSku?.run { skus.add(this) }
                    recurring?.monthSku?.run { skus.add(this) }
                    oneTime?.yearSku?.run { skus.add(this) }
                    oneTime?.monthSku?.run { skus.add(this) }
                }
                // Example: with [free trial, recurring year] the trial is selected, and without a
                // trial the recurring year SKU is selected because it is the first annual SKU.
                skus.find {
                    it.isFreeTrialSku || TermUtil.isAnnualTerm(it.term)
                }?.run { selected = true }
            } catch (e: Throwable) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "parse fetchSkuListData error:${e.message}")
                }
            }
        }
        // Also reached after a parse error, so observers get whatever SKUs were added before the
        // exception.
        viewModel.getSkuListLive().value = skus
        viewModel.getTierDataLive().value = tierDetail ?: LightTierData()
    }
}
