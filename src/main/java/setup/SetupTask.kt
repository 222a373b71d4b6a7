package setup

import com.evernote.util.Global
import java.io.File

/** First step of the app's start once privacy is agreed: the app's temporary directory exists. */
object SetupTask {
    @JvmStatic
    fun run() {
        try {
            File(Global.file().getTempDir()).mkdirs()
        } catch (e: java.io.FileNotFoundException) {
            // No storage yet: the directory is made when an account prepares its own.
        }
    }
}
