/*
 * Exchanges a verification token for login data by posting it to the service's verification
 * endpoint and keeping the returned auth token and two-factor details. requestVerification builds
 * and sends the signed JSON request and turns any failure into an empty object. loginWithToken
 * reads the response code and fills the read-only properties only on a login or registration
 * success. Call loginWithToken before reading authToken, twoFactorHint or isTwoFactorEnabled.
 */
package com.obnevio.cmicsso

import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.ui.helper.BootstrapManager
import com.evernote.util.Global
import com.evernote.util.HttpHelper
import com.obnevio.wxapi.WechatLoginHelper
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import com.meituan.android.walle.WalleChannelReader

class CmicSsoLogin {

    /**
     * These stay empty or false until a successful response arrives; a failed call leaves earlier
     * values unchanged.
     */
    var authToken = ""
        private set
    var twoFactorHint = ""
        private set
    var isTwoFactorEnabled = false
        private set

    private fun buildServiceUrl(): String {
        // A signed-in account's own service host takes precedence over the bootstrap host.
        val serviceUrl = if (Global.accountManager().account.isSignedIn) {
            EvernoteService.getProtocol() + Global.accountManager().account.info().serviceHost
        } else {
            EvernoteService.getProtocol() + BootstrapManager.getInstance().serviceHost
        }
        return serviceUrl
    }

    private fun requestVerification(verificationToken: String): JSONObject {
        return try {
            val builder = HttpHelper.newRequestBuilder(buildServiceUrl() + "/third/auth/v1/cmpassport/verify")
            val obj = JSONObject()
            obj.put("verificationToken", verificationToken)
            obj.put("platform", "ANDROID")
            // When no channel can be read, the referral code falls back to "No_Channel".
            obj.put("referralCode", WalleChannelReader.getChannel(Evernote.getAppContext(), "No_Channel"))
            WechatLoginHelper.addSignature(obj)
            builder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), obj.toString()))
            val request = builder.build()
            HttpHelper.executeForJson(request)
        } catch (e: Exception) {
            e.printStackTrace()
            JSONObject()
        }
    }

    /**
     * 发送登录请求
     */
    fun loginWithToken(token: String) {
        try {
            val obj = requestVerification(token)
            val responseCode = obj.optString("responseCode")
            if (responseCode == "AUTH_SUCCESS_LOGIN_SUCCESS"
                    || responseCode == "AUTH_SUCCESS_REGISTRY_SUCCESS") {
                val data = obj.optJSONObject("loginSuccessResponseData")
                // A missing loginSuccessResponseData object leaves the token and hint empty and
                // two-factor off.
                authToken = data?.optString("authToken") ?: ""
                isTwoFactorEnabled = data?.optBoolean("twoFactorEnabled") ?: false
                twoFactorHint = data?.optString("twoFactorHint") ?: ""
                data?.optLong("currentTime")
                data?.optLong("expiration")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
