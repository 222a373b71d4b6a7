/*
 * Fetches the signed-in account's public profile and copies the returned nickname and avatar URL
 * onto that account. pullUserProfile builds a request with a JSON body and an "auth" header,
 * queues it and returns at once. The callback runs later, updates the account object captured when
 * the request was built, and then sends a local broadcast so listeners can refresh the avatar.
 * Failures are only logged and never retried.
 */
package com.obnevio.lightnote.util

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.util.AppUtils
import com.evernote.Evernote
import com.evernote.util.Global
import com.google.gson.Gson
import app.http.callback.ResponseCallback
import app.network.timeout.ErrorLogger
import org.json.JSONArray
import org.json.JSONObject

object MemoAccountUtil {

    fun pullUserProfile() {
        val account = Global.accountManager().account
        val authHeader = account.info().authToken

        val data = JSONObject()
        val userIds = JSONArray()
        // The body becomes {"userIds": [accountType]}, a one-element array holding the account's
        // accountType value.
        userIds.put(account.info().accountType)
        data.put("userIds", userIds)
        AppUtils.logInfo("MemoAccountUtil_ fetchUserInfo  account.info().serviceUrl = " + account.info().serviceUrl)
        val request = ErrorLogger.getInstance().newRequest()
        request.addHeader("auth", authHeader) //授权token，放在header中
        request.setJsonObject(data)
        // The endpoint is built from the account's serviceUrl, so each account queries its own
        // service.
        request.setUrl(account.info().serviceUrl + "/third/profile/public/restful/public-user-profiles")
        request.enqueue(object : ResponseCallback() {

            override fun onFailure(statusCode: Int, error: String?) {
                AppUtils.logInfo("MemoAccountUtil_ ##### AwarenessChangeEvent pullPortraitsFromServer onFailure statusCode = $statusCode, error = $error")
            }

            override fun onSuccess(statusCode: Int, response: String?) {
                // Gson returns null for a null or empty response, which the check below skips, but
                // it throws on a body that isn't valid JSON.
                val dataResponse = Gson().fromJson(response, Response::class.java)
                AppUtils.logInfo("MemoAccountUtil_ fetchUserInfo  dataResponse = $dataResponse ====  response = $response")
                if (dataResponse != null) {
                    // Only the first profile is used; a missing or empty data list leaves the
                    // account unchanged and sends no broadcast.
                    dataResponse.data?.firstOrNull()?.let {
                        AppUtils.logInfo("MemoAccountUtil_ ##### AwarenessChangeEvent pullPortraitsFromServer userProfile")
                        AppUtils.logInfo("MemoAccountUtil_ ##### AwarenessChangeEvent pullPortraitsFromServer ======== ${it.avatarUrl}")
                        // A null nickname keeps the current display name, while the avatar URL
                        // below is set even when it is null.
                        it.nickname?.let { nickname ->
                            account.info().setDisplayName(nickname)
                        }
                        account.info().setAvatarUrl(it.avatarUrl, true)
                        //发送广播，刷新图片
                        val intent = Intent("action_avatar_is_update")
                        // Only receivers registered with LocalBroadcastManager for this action
                        // string inside this app process receive the broadcast.
                        LocalBroadcastManager.getInstance(Evernote.getAppContext()).sendBroadcast(intent)
                    }
                }
            }
        })
    }
}
