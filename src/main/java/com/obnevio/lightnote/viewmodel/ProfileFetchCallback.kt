/*
 * Handles the profile fetch response. On HTTP 200 it parses the body into Response, takes the
 * first profile entry and copies its nickname and avatar URL onto the account where they differ.
 * Only when at least one value changed does it publish the profile to the view model's LiveData
 * and send a local action_avatar_is_update broadcast, so listeners refresh only on real changes.
 * Request failures and parse errors are only logged, and nothing is published.
 */
package com.obnevio.lightnote.viewmodel

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evernote.Evernote
import com.evernote.client.AppAccountInfo
import com.google.gson.Gson
import com.obnevio.lightnote.util.Response
import app.http.callback.ResponseCallback
import logging.Logger
import java.net.HttpURLConnection
import android.util.Log

class ProfileFetchCallback(
    private val viewModel: LightPaymentViewModel,
    private val account: AppAccountInfo
) : ResponseCallback() {
    override fun onFailure(
        statusCode: Int,
        error: String?
    ) {
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, null, "request for fetchProfile error,statusCode=$statusCode,error=$error")
        }
    }

    override fun onSuccess(
        statusCode: Int,
        responseText: String?
    ) {
        // Any other success code is ignored without logging.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            try {
                val resposne = Gson().fromJson(responseText, Response::class.java)
                // A null body, a missing data list or an empty list all give null here, so the
                // account is left untouched.
                val profile = resposne?.data?.firstOrNull()
                if (profile != null) {
                    val nickName = profile.nickname
                    val avatarUrl = profile.avatarUrl
                    var isNickNameChanged = true
                    if ((if (account.hasDisplayName()) account.getDisplayName() else account.getDisplayName()) == nickName) {
                        isNickNameChanged = false
                    } else {
                        account.setDisplayName(nickName)
                    }
                    var isAvatarChanged = true
                    if (account.getAvatarUrl() == avatarUrl) {
                        isAvatarChanged = false
                    } else {
                        account.setAvatarUrl(avatarUrl)
                    }
                    if (isNickNameChanged || isAvatarChanged) {
                        // LiveData.setValue must be called on the main thread, so this callback
                        // has to be delivered there.
                        viewModel.getUserProfileLive().value = profile
                        val intent = Intent("action_avatar_is_update")
                        LocalBroadcastManager.getInstance(Evernote.getAppContext()).sendBroadcast(intent)
                    }
                }
            } catch (e: Throwable) {
                // A malformed body lands here and leaves the account unchanged.
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "handle fetchProfile onFailure,statusCode=$statusCode,error=$e.")
                }
            }
        }
    }
}
