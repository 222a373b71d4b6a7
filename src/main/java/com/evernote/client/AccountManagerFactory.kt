/*
 * A Dagger factory that builds a new AccountManager from its seven providers on each get.
 */
package com.evernote.client

import android.app.Application
import dagger.internal.Factory
import javax.inject.Provider

class AccountManagerFactory(
    private val applicationProvider: Provider<Application>,
    private val messagingProvider: Provider<*>,
    private val networkProvider: Provider<*>,
    private val registryProvider: Provider<*>,
    private val bootstrapperProvider: Provider<*>,
    private val storageProvider: Provider<*>,
    private val featuresProvider: Provider<*>
) : Factory<AccountManager> {
    /**
     * Arguments follow the constructor's order. AccountManager casts the fourth to a registry and
     * the sixth to storage paths, so swapping them fails at runtime.
     */
    override fun get(): AccountManager = AccountManager(
        applicationProvider.get(), messagingProvider.get(), networkProvider.get(), registryProvider.get(),
        bootstrapperProvider.get(), storageProvider.get(), featuresProvider.get()
    )
}
