package com.evernote.util

import android.app.Application
import dagger.internal.Factory
import javax.inject.Provider
import visibility.VisibilityHolder

/**
 * The app's one activity tracker; it registers itself for the activities' lifecycle.
 */
class VisibilityTrackerFactory(private val applicationProvider: Provider<Application>) : Factory<VisibilityHolder> {
    override fun get(): VisibilityHolder = ActivityLifecycleTracker(applicationProvider.get())
}
