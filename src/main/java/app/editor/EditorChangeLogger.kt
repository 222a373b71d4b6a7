/*
 * Logs each editor it receives at INFO level, checking isLoggable first so the message is built
 * only when INFO is enabled.
 */
package app.editor

import io.reactivex.functions.Consumer
import app.device.LogcatLogger
import android.util.Log

object EditorChangeLogger : Consumer<Editor> {
    override fun accept(editor: Editor) {
        if (LogcatLogger.isLoggable(Log.INFO, null)) {
            LogcatLogger.log(Log.INFO, null, null, "Editor changed to $editor")
        }
    }
}
