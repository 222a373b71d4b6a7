package reactive

import io.reactivex.Completable
import java.util.concurrent.ConcurrentHashMap

/** Streams kept under a key while they run, so that a screen made again joins the running one. */
object ObservableRegistry {
    private val streams = ConcurrentHashMap<String, Completable>()

    @JvmStatic
    fun get(key: String): Completable? = streams[key]

    @JvmStatic
    fun put(key: String, stream: Completable) {
        streams[key] = stream
    }

    @JvmStatic
    fun remove(key: String) {
        streams.remove(key)
    }

    @JvmStatic
    fun clear() = streams.clear()
}
