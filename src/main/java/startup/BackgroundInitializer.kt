package startup

import com.evernote.Evernote

/** The last step of the start's background work: the application reports itself ready. */
object BackgroundInitializer {
    @JvmStatic
    fun start() {
        Evernote.markReady()
    }
}
