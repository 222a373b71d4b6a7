package initializers

import com.evernote.Evernote
import com.evernote.util.crash.CrashHandler

/** Process-wide setup at the application's creation: the crash handler. */
object AppInit {
    @JvmStatic
    fun setup(app: Evernote) {
        CrashHandler.install(app.component)
    }
}
