package app.editor

import io.reactivex.functions.Consumer
import app.device.LogcatLogger

/**
 * Subscribed behind distinctUntilChanged, so selecting the same editor again logs nothing.
 */
object EditorChangeLogger : Consumer<Editor> {
    override fun accept(editor: Editor) {
        if (LogcatLogger.isLoggable(4, null)) {
            LogcatLogger.log(4, null, null, "Editor changed to $editor")
        }
    }
}
