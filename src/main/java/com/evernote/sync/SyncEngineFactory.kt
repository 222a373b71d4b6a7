package com.evernote.sync

import com.evernote.client.Account
import dagger.internal.Factory
import javax.inject.Provider

/**
 * Dagger's factory of an account's sync engine. The engine syncs on the caller's thread (the sync
 * service's), so the background scheduler that the component hands in is not needed.
 */
class SyncEngineFactory(
    private val storeProvider: Provider<*>,
    private val accountProvider: Provider<Account>,
    schedulerProvider: Provider<*>
) : Factory<SyncEngine> {
    override fun get(): SyncEngine = SyncEngine(storeProvider, accountProvider.get())
}
