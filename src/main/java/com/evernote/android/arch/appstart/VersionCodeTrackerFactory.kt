/*
 * Each get() makes a new VersionCodeTracker, reading the application and the process type from
 * their providers at that moment, not at construction.
 */
package com.evernote.android.arch.appstart

import android.app.Application
import dagger.internal.Factory
import javax.inject.Provider

class VersionCodeTrackerFactory(
    private val applicationProvider: Provider<Application>,
    private val processProvider: Provider<ProcessType>
) : Factory<VersionCodeTracker> {
    override fun get(): VersionCodeTracker = VersionCodeTracker(applicationProvider.get(), processProvider.get())
}
