package logs

import io.reactivex.Observable
import java.io.File

/**
 * The folder the app's log files are kept in. observeLogFiles gives the files there now, by
 * name, once per subscription; a missing folder gives an empty map.
 */
class LogFileStore(private val directory: File) {

    fun observeLogFiles(): Observable<Map<String, File>> = Observable.fromCallable {
        (directory.listFiles() ?: emptyArray()).filter { it.isFile }.associateBy { it.name }
    }
}
