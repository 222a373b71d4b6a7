/*
 * Holds the latest formatting state, values and enabled flags reported by the editor and pushes
 * each update to registered StyleUpdateListener instances. updateStyles parses three JSON sections
 * into private fields with Gson, then calls every listener synchronously in list order, passing
 * itself. clearListeners empties the list while the fields keep their last parsed values.
 */
package app.wave

import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleEnabledState
import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleState
import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleValue
import com.google.gson.Gson
import app.device.LogcatLogger
import org.json.JSONObject
import android.util.Log

class CommonEditorStyleDispatcher {

    /**
     * Each snapshot is replaced only when its own section parses; a failed parse leaves the
     * previous snapshot in place.
     */
    private var state = CommonEditorStyleState()

    private var value = CommonEditorStyleValue()

    private var enabled = CommonEditorStyleEnabledState()

    private val listeners = ArrayList<StyleUpdateListener>()

    fun clearListeners() {
        if (LogcatLogger.isLoggable(Log.INFO, null)) {
            LogcatLogger.log(Log.INFO, null, null, "removeAllListeners")
        }
        listeners.clear()
    }

    fun updateStyles(jsonObject: JSONObject) {
        val gson = Gson()
        if (LogcatLogger.isLoggable(Log.INFO, null)) {
            LogcatLogger.log(Log.INFO, null, null, "start updating common editor styles.")
        }
        val start = System.currentTimeMillis()
        // Each section is parsed in its own runCatching, so a missing or malformed "state" key
        // does not stop "value" and "enabled" from updating; the error is logged at debug level.
        runCatching {
            state = gson.fromJson(jsonObject.getJSONObject("state").toString(), CommonEditorStyleState::class.java)
        }.onFailure {
            LogcatLogger.log(Log.DEBUG, null, it, null)
        }
        runCatching {
            value = gson.fromJson(jsonObject.getJSONObject("value").toString(), CommonEditorStyleValue::class.java)
        }.onFailure {
            LogcatLogger.log(Log.DEBUG, null, it, null)
        }
        runCatching {
            enabled = gson.fromJson(jsonObject.getJSONObject("enabled").toString(), CommonEditorStyleEnabledState::class.java)
        }.onFailure {
            LogcatLogger.log(Log.DEBUG, null, it, null)
        }

        val end = System.currentTimeMillis()
        if (LogcatLogger.isLoggable(Log.INFO, null)) {
            LogcatLogger.log(Log.INFO, null, null, "end updating common editor styles. costs ${end - start} ms.")
        }

        val module = if (jsonObject.has("module")) jsonObject.optString("module") else ""
        val version = if (jsonObject.has("version")) jsonObject.optString("version") else ""

        // Listeners run on the caller's thread in insertion order; an exception in one is printed
        // and the rest are still notified.
        listeners.forEach {
            try {
                if (LogcatLogger.isLoggable(Log.INFO, null)) {
                    LogcatLogger.log(Log.INFO, null, null, "notify style update to $it")
                }
                val startNotify = System.currentTimeMillis()
                it.onStyleUpdated(this)
                if (LogcatLogger.isLoggable(Log.INFO, null)) {
                    LogcatLogger.log(Log.INFO, null, null, "notifyUpdate costs ${System.currentTimeMillis() - startNotify} ms.")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


}
