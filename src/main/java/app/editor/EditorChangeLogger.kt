package app.editor

import io.reactivex.functions.Consumer
import app.device.Logger2

/**
 * Subscribed behind distinctUntilChanged, so selecting the same editor again logs nothing.
 */
object EditorChangeLogger : Consumer<Editor> {
    override fun accept(editor: Editor) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "Editor changed to $editor")
        }
    }
}
