/*
 * Fetches a download signature and, on success, stores it with the current time on the account
 * info; on failure the stored values are left untouched.
 */
package com.obnevio.lightnote.repository

import com.evernote.client.AppAccountInfo
import com.obnevio.lightnote.http.ServiceFactory
import com.obnevio.lightnote.http.callApi

internal class SigFetchTask(private val accountInfo: AppAccountInfo) : Runnable {

    override fun run() {
        val api = ServiceFactory.getService(MemoService::class.java)
        val responseJson = callApi {
            api.getSig()
        }
        if (responseJson.isSuccess()) {
            val sig = responseJson.data?.sig ?: ""
            accountInfo.setDownloadSig(sig)
            accountInfo.setDownloadSigSaveTime(System.currentTimeMillis())
        }
    }

}
