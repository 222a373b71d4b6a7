package com.obnevio.lightnote.repository

import com.evernote.client.AppAccountInfo
import com.obnevio.lightnote.http.ServiceFactory
import com.obnevio.lightnote.http.callApi
import com.obnevio.lightnote.util.MemoGsonUtil

/**
 * Fetches the memo user information and keeps it, with the time it was fetched, in the account.
 * A failed request leaves the kept information as it was.
 */
internal class UserInfoTask(private val accountInfo: AppAccountInfo) : Runnable {
    override fun run() {
        val response = callApi(UserInfoCall(ServiceFactory.getService(MemoService::class.java)))
        if (response.isSuccess()) {
            accountInfo.lightUserInfo = MemoGsonUtil.gson.toJson(response.data)
            accountInfo.lightUserInfoSyncTime = System.currentTimeMillis()
        }
    }
}
