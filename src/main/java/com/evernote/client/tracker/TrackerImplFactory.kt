package com.evernote.client.tracker

import dagger.internal.Factory
import javax.inject.Provider

/**
 * Dagger's factory of the app-wide tracker. The tracking configuration and dispatcher that the
 * component hands in are not needed: events go straight to [Tracker2].
 */
class TrackerImplFactory(configProvider: Provider<*>, dispatcherProvider: Provider<*>) : Factory<TrackerImpl> {
    override fun get(): TrackerImpl = TrackerImpl()
}
