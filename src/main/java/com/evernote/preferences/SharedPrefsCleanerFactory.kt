/*
 * Builds a SharedPrefsCleaner for dependency injection, taking the application and the account
 * registry from their providers on each get call.
 */
package com.evernote.preferences

import android.app.Application
import app.account.AccountRegistry
import dagger.internal.Factory
import javax.inject.Provider

class SharedPrefsCleanerFactory(
    private val applicationProvider: Provider<Application>,
    private val registryProvider: Provider<AccountRegistry>
) : Factory<SharedPrefsCleaner> {
    override fun get(): SharedPrefsCleaner = SharedPrefsCleaner(applicationProvider.get(), registryProvider.get())
}
