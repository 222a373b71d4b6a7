/*
 * Cache key that identifies an image by its integer id and CollectImageMode; the fields are
 * mutable so an existing key can be refilled.
 */
package collect.images

import com.evernote.android.bitmap.cache.CacheKey
import com.evernote.android.collect.image.CollectImageMode

internal class CollectCacheKey(
    var id: Int,
    var mode: CollectImageMode
) : CacheKey() {

    override fun equals(other: Any?): Boolean {
        // The same instance is always equal; otherwise both id and mode must match.
        if (this !== other) {
            if (other !is CollectCacheKey) {
                return false
            }

            if (id != other.id || mode != other.mode) {
                return false
            }
        }
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = (31 * result) + mode.hashCode()

        return result
    }

    override fun toString() = "CollectCacheKey(id=$id, mode=$mode)"

}
