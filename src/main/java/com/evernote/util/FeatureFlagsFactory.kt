/*
 * Supplies FeatureFlags for injection: each get builds a new FeatureAvailability from the provided
 * Application and the AppSettings singleton.
 */
package com.evernote.util

import android.app.Application
import com.evernote.client.AppSettings
import dagger.internal.Factory
import javax.inject.Provider

class FeatureFlagsFactory(
    private val applicationProvider: Provider<Application>,
    private val loggerProvider: Provider<*>,
    private val authenticatorProvider: Provider<*>
) : Factory<FeatureFlags> {
    override fun get(): FeatureFlags = FeatureAvailability(applicationProvider.get(), AppSettings.getInstance())
}
