/*
 * Supplies the tracking switch to dependency injection, reading the preference on each get call.
 */
package com.evernote.util

import com.evernote.AppPrefs
import dagger.internal.Factory

/**
 * Whether tracking is on.
 */
object TrackingConfigFactory : Factory<Boolean> {
    @JvmStatic
    fun create(): TrackingConfigFactory = this

    override fun get(): Boolean = AppPrefs.Test.TRACKING_ENABLED.get()
}
