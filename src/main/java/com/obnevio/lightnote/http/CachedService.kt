/*
 * Marker interface that ServiceFactory requires of every Retrofit service it builds and caches.
 */
package com.obnevio.lightnote.http

interface CachedService
