/*
 * Turns the connection-check response into true, false or null for the caller. Null covers a
 * failed request, a null body and a missing field.
 */
package com.obnevio.c2t

import app.http.callback.ResponseCallback
import com.google.gson.Gson
import com.obnevio.c2t.bean.C2tCheckConnectionResponseBean

class CheckConnectionCallback(private val callback: (Boolean?) -> Unit) : ResponseCallback() {
    override fun onSuccess(code: Int, body: String?) {
        body ?: let {
            callback(null)
            return
        }

        // Gson can return null here, for example for an empty body, so each step of the chain is
        // null-safe.
        val bean = Gson().fromJson(body, C2tCheckConnectionResponseBean::class.java)
        // The callback receives true when no connection exists yet
        callback(bean?.data?.hasConnection?.let { !it })
    }

    override fun onFailure(code: Int, body: String?) {
        callback(null)
    }
}
