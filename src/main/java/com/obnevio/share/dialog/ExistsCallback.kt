/*
 * Handles the reply to the existence request sent by ShareNoteDialog.checkNoteExists. It parses
 * the body as JSON, stops and hides the loading view, and passes the flag to the current share
 * dialog.
 */
package com.obnevio.share.dialog

import android.view.View
import android.widget.ImageView
import app.http.callback.ResponseCallback
import org.json.JSONException
import org.json.JSONObject

class ExistsCallback(private val loadingRef: ImageView?) : ResponseCallback() {
    override fun onSuccess(code: Int, responseBody: String?) {
        var json: JSONObject? = null
        try {
            json = JSONObject(responseBody)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (json == null) return
        // A missing "exists" key reads as false.
        val exists = json.optBoolean("exists")
        loadingRef!!.clearAnimation()
        loadingRef!!.visibility = View.GONE
        ShareNoteDialog.instance?.updatePublishState(exists)

    }

    override fun onFailure(code: Int, message: String?) {}
}
