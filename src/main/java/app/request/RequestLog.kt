package app.request

import android.util.Log

/** Log of the network requests. */
object RequestLog {
    @JvmStatic
    fun error(message: String) {
        Log.e("Request", message)
    }
}
