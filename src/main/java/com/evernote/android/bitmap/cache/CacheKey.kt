package com.evernote.android.bitmap.cache

/** The key of an entry in a bitmap cache; subclasses define its equality. */
abstract class CacheKey

/** A value kept in a bitmap cache. */
abstract class CacheValue

/**
 * Makes a cache's keys and fills them in place, so a lookup can reuse one key object.
 */
abstract class CacheKeyFactory {
    abstract fun createKey(): CacheKey

    /** Makes newKey equal to oldKey. */
    abstract fun prepareKey(oldKey: CacheKey, newKey: CacheKey)

    /** Makes newKey the key of value. */
    abstract fun prepareKey(value: CacheValue, newKey: CacheKey)
}
