/*
 * A Dagger factory that builds a new PluralFormatter from the provided application on every get,
 * caching nothing.
 */
package com.evernote.android.plurals

import android.app.Application
import dagger.internal.Factory
import javax.inject.Provider

class PluralFormatterFactory(private val applicationProvider: Provider<Application>) : Factory<PluralFormatter> {
    override fun get(): PluralFormatter = PluralFormatter(applicationProvider.get())
}
