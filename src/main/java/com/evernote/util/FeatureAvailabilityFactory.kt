/*
 * Supplies FeatureAvailability for injection. Each get builds a new one from the app context and
 * AppSettings.
 */
package com.evernote.util

import com.evernote.Evernote
import com.evernote.client.AppSettings
import dagger.internal.Factory

object FeatureAvailabilityFactory : Factory<FeatureAvailability> {
    @JvmStatic
    fun create(): FeatureAvailabilityFactory = this

    override fun get(): FeatureAvailability =
        FeatureAvailability(Evernote.getEvernoteApplicationContext(), AppSettings.getInstance())
}
