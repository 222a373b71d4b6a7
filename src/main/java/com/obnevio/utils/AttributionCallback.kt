/*
 * Response callback for the attribution upload. At debug level it logs the body on success or the
 * error on failure, and it changes no state.
 */
package com.obnevio.utils

import app.http.callback.ResponseCallback
import logging.Logger
import android.util.Log

class AttributionCallback internal constructor():ResponseCallback() {
    override fun onSuccess(code: Int, response: String) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "HuaWeiAttributionUtils response onSuccess =  $response")
        }
    }

    override fun onFailure(code: Int, error: String) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "HuaWeiAttributionUtils response onFailure =  $error")
        }
    }

}
