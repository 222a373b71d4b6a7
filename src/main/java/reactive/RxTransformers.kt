package reactive

import io.reactivex.CompletableTransformer

object RxTransformers {
    /**
     * Runs the stream once for all its subscribers and keeps it in [ObservableRegistry] under the
     * key, for the owner that made it; with removeWhenDone the key is freed once it has ended.
     */
    @JvmStatic
    fun cacheWithKey(key: String, owner: Any, removeWhenDone: Boolean) = CompletableTransformer { upstream ->
        val cached = upstream.doFinally { if (removeWhenDone) ObservableRegistry.remove(key) }.cache()
        ObservableRegistry.put(key, cached)
        cached
    }
}
