/*
 * Exchanges a single sign-on auth code for an authentication token. It gathers the device and
 * consumer credentials and signs them with an MD5 hex digest. These are posted as query parameters
 * to the SSO login endpoint. The result reaches the callback as the token with true, or as an
 * empty string with false.
 */
package com.obnevio.lightnote.livedata

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import com.evernote.client.EvernoteSession
import com.evernote.ui.helper.NetworkUtils
import hostconfig.HostConfig
import app.http.callback.ResponseCallback
import app.network.timeout.ErrorLogger
import org.json.JSONObject
import app.gate.UserAgentInterceptor
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class YxAuthLoginViewModel(application: Application) : AndroidViewModel(application) {

    fun loginWithAuthCode(code: String, callback: (String, Boolean) -> Unit) {
        val deviceIdentifier = NetworkUtils.getDeviceIdentifier()
        val deviceDescription = NetworkUtils.getDeviceDescription()
        val consumerKey = EvernoteSession.getConsumerKey()
        val consumerSecret = EvernoteSession.getConsumerSecret()

        // Stays empty if MD5 is unavailable, and the request is still sent with that empty sn.
        var sn: String = ""
        // The signature input joins code, consumer key, consumer secret, device identifier, device
        // description and the fixed salt in this order; changing the order or any part changes the
        // digest.
        val consumerSecretSign = StringBuilder()
            .append(code)
            .append(consumerKey)
            .append(consumerSecret)
            .append(deviceIdentifier)
            .append(deviceDescription)
            .append("YOUR_SN_SALT")
            .toString()
        if (!TextUtils.isEmpty(consumerSecretSign)) {
            try {
                val md = MessageDigest.getInstance("MD5")
                val md5Bytes = md.digest(consumerSecretSign.toByteArray())
                val hexValue = StringBuilder()
                for (b in md5Bytes) {
                    // Masking with 255 maps the signed byte onto 0..255. For example, byte -1
                    // becomes "ff" and byte 10 becomes "a", which is padded to "0a", so the 16
                    // digest bytes give 32 hex characters.
                    var str = Integer.toHexString(b.toInt() and 255)
                    if (str.length == 1) {
                        str = "0$str"
                    }
                    hexValue.append(str)
                }
                sn = hexValue.toString()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
        }

        // The request is sent with enqueue, so loginWithAuthCode returns before either callback
        // method runs.
        ErrorLogger.getInstance().post().setUrl(
            HostConfig.getBaseUrlHost() + "/third/auth/v1/sso/login"
        ).addHeader("User-Agent", UserAgentInterceptor.buildUserAgent())
            .addQueryParam("code", code)
            .addQueryParam("consumerKey", consumerKey)
            .addQueryParam("consumerSecret", consumerSecret)
            .addQueryParam("deviceIdentifier", deviceIdentifier)
            .addQueryParam("deviceDescription", deviceDescription)
            .addQueryParam("sn", sn)
            .enqueue(object : ResponseCallback() {
                override fun onSuccess(statusCode: Int, response: String) {
                    try {
                        val authenticationToken =
                            JSONObject(response).optString("authenticationToken")
                        // optString returns an empty string when the key is absent, so a missing
                        // token counts as failure. Malformed JSON throws and is caught below.
                        if (authenticationToken.isEmpty()) {
                            callback("", false)
                        } else {
                            callback(authenticationToken, true)
                        }
                    } catch (t: Throwable) {
                        callback("", false)
                    }
                }

                // On failure the callback gets an empty token and false; errorCode and error are
                // not passed on.
                override fun onFailure(errorCode: Int, error: String) {
                    callback("", false)
                }
            })
    }
}
