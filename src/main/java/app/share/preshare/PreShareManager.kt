/*
 * Holds the single pending pre-share result for a note and notifies registered listeners when it
 * arrives. requestPreShare clears the previous result, sets requesting, reads the auth token, and
 * sends a POST to the account's service URL with query parameters. PreShareCallback then clears
 * requesting. On success it parses the JSON response into preShareBean and calls every listener.
 * On failure it shows the error as a toast, leaving preShareBean null. Callers can read the result
 * directly or ask whether its content status is 1.
 */
package app.share.preshare

import android.widget.Toast
import app.gate.UserAgentInterceptor
import app.http.callback.ResponseCallback
import app.network.timeout.ErrorLogger
import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.share.model.PreShareBean
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.google.gson.Gson

object PreShareManager {
    /**
     * Listeners are called in the order they were added; a listener already present is not added
     * again.
     */
    private val listeners = ArrayList<PreShareListener>()

    /**
     * Null before the first successful response and again from the start of each new request.
     */
    private var preShareBean: PreShareBean? = null
    var requesting: Boolean = false
        private set

    interface PreShareListener {
        fun onPreShareReady()
    }

    fun addListener(listener: PreShareListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: PreShareListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    fun getPreShareBean() = preShareBean

    /**
     * False when the bean or its content is null, so both checks below can be false together.
     */
    fun hasUnreadyContent(): Boolean {
        return preShareBean != null && preShareBean!!.content != null && preShareBean!!.content!!.status != 1
    }

    fun isContentReady(): Boolean {
        return preShareBean != null && preShareBean!!.content != null && preShareBean!!.content!!.status == 1
    }

    fun requestPreShare(noteGuid: String, isBusinessNote: Boolean, noteStoreUrl: String) {
        // Cleared first so a result from an earlier note is not visible while this request runs.
        preShareBean = null
        ErrorLogger.getInstance().register(PreShareManager::class.java)
        requesting = true
        var authToken = ""
        try {
            val app = Evernote.getAppContext()
            val accountManager = Global.accountManager()
            authToken = EvernoteService.getSession2(app, accountManager.account.info()).authenticationToken

        } catch (e: Exception) {
            // no session available: the request is sent with an empty token
        }

        val request = ErrorLogger.getInstance().createPostRequest()

        val accountManager = Global.accountManager()
        // The endpoint is relative to the current account's serviceUrl, so it follows the active
        // account.
        request.setUrl(accountManager.account.info().serviceUrl + "/third/share/note/v1/preShare")
        request.addQueryParam("authToken", authToken)
        request.addQueryParam("noteGuid", noteGuid)
        request.addQueryParam("userAgent", UserAgentInterceptor.buildUserAgent())
        request.addQueryParam("deviceId", NetworkUtils.getDeviceId())
        request.addQueryParam("businessNoteFlag", if (isBusinessNote) "1" else "0")
        request.addQueryParam("noteStoreUrl", noteStoreUrl)
        request.addQueryParam("watermarkText", "")
        request.addQueryParam("shareType", "14")
        // Tagged with this class, the same key registered with ErrorLogger above.
        request.setTag(PreShareManager::class.java)
        request.enqueue(PreShareCallback())
    }

    class PreShareCallback : ResponseCallback() {

        override fun onFailure(statusCode: Int, error: String) {
            requesting = false
            Toast.makeText(Evernote.getAppContext(), error, Toast.LENGTH_SHORT).show()
        }

        override fun onSuccess(statusCode: Int, response: String) {
            requesting = false
            // Gson maps the JSON response onto PreShareBean; listeners run only after it is
            // stored.
            preShareBean = Gson().fromJson(response, PreShareBean::class.java)
            listeners.forEach { it.onPreShareReady() }
        }
    }
}
