/*
 * Each get() builds a fresh ProcessDetector from what a new ActivityManagerProvider over the
 * context provider returns.
 */
package com.evernote.android.arch.appstart

import android.content.Context
import dagger.internal.Factory
import di.ActivityManagerProvider
import javax.inject.Provider

class ProcessDetectorFactory(private val contextProvider: Provider<Context>) : Factory<ProcessDetector> {
    override fun get(): ProcessDetector = ProcessDetector(ActivityManagerProvider(contextProvider).get())
}
