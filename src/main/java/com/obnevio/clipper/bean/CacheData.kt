/*
 * Pairs a value of any type with a Long expiration stored alongside it.
 */
package com.obnevio.clipper.bean

data class CacheData<T>(val expiration: Long, val data: T)
