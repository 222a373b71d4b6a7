/*
 * Supplies the bitmap cache with CollectCacheKey instances: a blank key starts at id 0 in DOCUMENT
 * mode, then prepareKey copies id and mode into it from another key or from a cached CollectImage
 * value.
 */
package collect.images

import com.evernote.android.bitmap.cache.CacheKey
import com.evernote.android.bitmap.cache.CacheKeyFactory
import com.evernote.android.bitmap.cache.CacheValue
import com.evernote.android.collect.image.CollectImageMode

internal class CollectCacheKeyFactory : CacheKeyFactory() {

    override fun createKey(): CacheKey = CollectCacheKey(id = 0, mode = CollectImageMode.DOCUMENT)

    /**
     * Both keys must be CollectCacheKey, or the casts throw ClassCastException.
     */
    override fun prepareKey(oldKey: CacheKey, newKey: CacheKey) {
        (oldKey as CollectCacheKey).let { oldCacheKey ->
            (newKey as CollectCacheKey).let { newCacheKey ->
                newCacheKey.id = oldCacheKey.id
                newCacheKey.mode = oldCacheKey.mode
            }
        }
    }

    override fun prepareKey(value: CacheValue, newKey: CacheKey) {
        (newKey as CollectCacheKey).apply {
            // The value must be a CollectImage, or the cast throws.
            id = (value as CollectImage).id
            mode = value.imageMode
        }
    }

}
