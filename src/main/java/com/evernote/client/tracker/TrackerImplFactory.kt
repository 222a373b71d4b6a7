/*
 * A Dagger factory that builds a new TrackerImpl on every get call.
 */
package com.evernote.client.tracker

import dagger.internal.Factory
import javax.inject.Provider

class TrackerImplFactory(private val configProvider: Provider<*>, private val dispatcherProvider: Provider<*>) : Factory<TrackerImpl> {
    override fun get(): TrackerImpl = TrackerImpl()
}
