/*
 * Receives the reply to the offer request. A successful JSON body is parsed into a
 * WinbackOfferResponse and handed to CalvafenOfferController. Failures, whether from the request
 * or from parsing, are only logged at INFO level and are never rethrown, so the caller sees
 * nothing.
 */
package app.calvafen

import app.http.callback.ResponseCallback
import app.text.StringUtil2
import com.evernote.ui.winback.WinbackOfferResponse
import com.google.gson.Gson
import app.device.LogcatLogger
import java.net.HttpURLConnection

class CalvafenOfferCallback : ResponseCallback() {
    override fun onFailure(statusCode: Int, id: String?) {
        if (LogcatLogger.isLoggable(android.util.Log.INFO, null)) {
            LogcatLogger.log(
                android.util.Log.INFO,
                null,
                null,
                StringUtil2.concat("CalvafenOfferController onFailure : ", id)
            )
        }
    }

    override fun onSuccess(statusCode: Int, id: String?) {
        // Only an HTTP 200 reply with a non-empty body is parsed; other statuses and a null or
        // empty body are dropped without logging.
        if (statusCode == HttpURLConnection.HTTP_OK && id != null && id.length > 0) {
            try {
                val offerResponse = Gson().fromJson(id, WinbackOfferResponse::class.java)
                CalvafenOfferController.handleOfferResponse(offerResponse)
            } catch (e: Throwable) {
                if (LogcatLogger.isLoggable(android.util.Log.INFO, null)) {
                    LogcatLogger.log(
                        android.util.Log.INFO,
                        null,
                        null,
                        "CalvafenOfferController onFailure : $e"
                    )
                }
            }
        }
    }
}
