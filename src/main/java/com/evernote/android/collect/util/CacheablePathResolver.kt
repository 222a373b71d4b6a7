/*
 * Memoizes a wrapped PathResolver in an LRU cache keyed by Uri, resolving misses through the
 * cache's create hook.
 */
package com.evernote.android.collect.util

import android.net.Uri
import androidx.collection.LruCache
import com.evernote.android.media.processor.PathResolver
import java.util.concurrent.atomic.AtomicReference

class CacheablePathResolver(private val resolver: PathResolver,
                            private val cacheSize: Int = 16) : PathResolver {

  private val cache = object : LruCache<Uri, AtomicReference<String?>>(cacheSize) {
    // The AtomicReference wrapper lets null paths be cached, since LruCache treats a null from
    // create as a miss.
    override fun create(key: Uri): AtomicReference<String?> {
      return AtomicReference(resolver.resolve(key))
    }
  }

  override fun resolve(uri: Uri): String? {
    val result = cache[uri]!!
    return result.get()
  }

}
