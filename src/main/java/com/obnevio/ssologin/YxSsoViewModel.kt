/*
 * Each getCode call sends one request to the session-code endpoint on the configured host,
 * carrying the current account's auth token and the consumer key as a query parameter. Every
 * outcome becomes an HttpResult posted to mCodeData. Observers get success with the code on HTTP
 * 200, or a failure whose error holds the status, an exception message or the transport error
 * text. postValue lets the callbacks publish from any thread.
 */
package com.obnevio.ssologin

import android.app.Application
import android.os.Parcelable
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evernote.util.Global
import hostconfig.HostConfig
import app.http.callback.ResponseCallback
import app.network.timeout.ErrorLogger
import java.net.HttpURLConnection
import kotlinx.android.parcel.Parcelize
import app.device.LogcatLogger
import org.json.JSONObject
import app.gate.UserAgentInterceptor

/**
 * Requests an SSO session code for an isolated consumer key and publishes the result.
 */
class YxSsoViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds only the latest result, because each getCode call overwrites it; postValue coalesces
     * values, so observers may miss intermediate results when responses arrive close together.
     */
    val mCodeData: MutableLiveData<HttpResult> = MutableLiveData<HttpResult>()

    fun getCode(consumerKey: String) {
        ErrorLogger.getInstance().newRequest().apply {
            setUrl(HostConfig.getBaseUrlHost() + "/third/auth/v1/sso/sessionCode")
            addHeader("User-Agent", UserAgentInterceptor.buildUserAgent())
            addHeader("auth", Global.accountManager().account.info().authToken)
            addQueryParam("isolatedConsumerKey", consumerKey)
        }.enqueue(object : ResponseCallback() {
            override fun onSuccess(statusCode: Int, response: String) {
                // Any exception thrown while parsing or posting, such as JSONObject rejecting a
                // malformed body, goes to onFailure below instead of escaping the callback.
                runCatching {
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        val json = JSONObject(response)
                        // optString yields an empty string when the key is absent, so a 200
                        // response without a code still reports success with empty data.
                        val code = json.optString("code")
                        mCodeData.postValue(HttpResult(true, data = code))
                    } else {
                        // A non-200 status delivered here becomes a failure; for 204 the error
                        // reads "statusCode=204".
                        mCodeData.postValue(HttpResult(false, error = "statusCode=$statusCode"))
                    }
                    if (LogcatLogger.isLoggable(Log.DEBUG, null)) {
                        LogcatLogger.log(Log.DEBUG, null, null, "AuthViewModel getCode response onSuccess")
                    }
                }.onFailure {
                    // message can be null, in which case toString produces the text "null" as the
                    // error.
                    mCodeData.postValue(HttpResult(false, error = it.message.toString()))
                    if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                        it.printStackTrace()
                        LogcatLogger.log(Log.ERROR, null, null, "AuthViewModel getCode error :$it")
                    }
                }
            }

            override fun onFailure(statusCode: Int, errMessage: String) {
                mCodeData.postValue(HttpResult(false, error = errMessage))
                if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                    LogcatLogger.log(Log.ERROR, null, null, "AuthViewModel getCode error :$errMessage")
                }
            }
        })
    }

    /**
     * Parcelable, so a result can be placed in a Bundle or Intent; unset fields default to false
     * or empty.
     */
    @Parcelize
    data class HttpResult(
        val success: Boolean = false,
        val error: String = "",
        val data: String = ""
    ) : Parcelable
}
