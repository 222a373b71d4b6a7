package app.prefs

import android.util.Log
import logging.Logger

/** Base of helper objects that log what they do. */
open class PrefsBase {
    fun logMessage(message: String) {
        Logger.log(Log.INFO, null, null, message)
    }
}
