/*
 * Handles the server reply to a background-URL update started from ChooseBackgroundActivity. A 200
 * status closes the activity. Any other status, or a transport failure, only writes an error log
 * line with the activity prefix.
 */
package com.obnevio.mine.activity

import app.http.callback.ResponseCallback
import logging.Logger
import java.net.HttpURLConnection
import android.util.Log

class BackgroundUpdateCallback(private val activity: ChooseBackgroundActivity) : ResponseCallback() {

    companion object {
        private const val TAG = "ChooseBackgroundActivity_"
    }

    override fun onSuccess(code: Int, response: String) {
        // Only an exact 200 closes the screen. Other codes that reach onSuccess, such as 204, are
        // logged and the activity stays open.
        if (code != HttpURLConnection.HTTP_OK) {
            val logger = Logger.instance
            // 6 is the error priority
            if (logger.isLoggable(Log.ERROR, null)) {
                logger.log(Log.ERROR, null, null, "$TAG".plus("update bgurl error code->$code response ->$response"))
            }
        } else {
            activity.finish()
        }
    }

    override fun onFailure(code: Int, error: String) {
        val logger = Logger.instance
        if (logger.isLoggable(Log.ERROR, null)) {
            logger.log(Log.ERROR, null, null, "$TAG".plus("update bgurl error code->$code errorText ->$error"))
        }
    }
}
