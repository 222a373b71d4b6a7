/*
 * Takes attribution parameters gathered on a background thread and sends them as a GET request to
 * the tracking endpoint. AttributionCallback only logs the result.
 */
package com.obnevio.utils

import android.text.TextUtils
import com.evernote.ui.helper.BootstrapManager
import com.obnevio.home.bean.RequestADsParams
import io.reactivex.functions.Consumer
import logging.Logger
import app.network.timeout.ErrorLogger
import android.util.Log

internal object AdsUploader: Consumer<RequestADsParams> {
    override fun accept(requestADsParams: RequestADsParams) {
        try {
            // The environment is stage when the bootstrap service host contains stage and app
            // otherwise, so a null host gives app.
            requestADsParams.env = if (BootstrapManager.getInstance().serviceHost != null && BootstrapManager.getInstance().serviceHost.contains("stage")) "stage" else "app"
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "HuaWeiAttributionUtils adsParams = $requestADsParams")
            }
            val request = ErrorLogger.client().newGetRequest()
            request.setUrl("https://tracking.example/api/v1/huawei/adservice")
            request.addQueryParam("bundleid",requestADsParams.bundleid)
            request.addQueryParam("deviceid",requestADsParams.deviceid)
            // Null or empty timestamps are sent as 0, while bundleid, deviceid and iad are passed
            // through unchanged.
            request.addQueryParam("enter_ag_time",if (!TextUtils.isEmpty(requestADsParams.enter_ag_time)) requestADsParams.enter_ag_time else "0")
            request.addQueryParam("install_finish_time",if (!TextUtils.isEmpty(requestADsParams.install_finish_time)) requestADsParams.install_finish_time else "0")
            request.addQueryParam("start_download_time",if (!TextUtils.isEmpty(requestADsParams.start_download_time)) requestADsParams.start_download_time else "0")
            request.addQueryParam("iad",requestADsParams.iad)
            request.addQueryParam("env",requestADsParams.env)
            // Sends asynchronously. Any exception while building or queuing the request is caught
            // and logged here, so it does not escape accept.
            request.enqueue(AttributionCallback())
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "HuaWeiAttributionUtils uploadToServer exception: " + e.message)
            }
        }
    }

}
