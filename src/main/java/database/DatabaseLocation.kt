package database

import android.content.Context
import java.io.File

/** Where a database file lies: inside the app's own data directory, or on external storage. */
object DatabaseLocation {
    @JvmStatic
    fun isOnExternalStorage(context: Context, path: String): Boolean =
        !File(path).canonicalPath.startsWith(File(context.applicationInfo.dataDir).canonicalPath)
}
