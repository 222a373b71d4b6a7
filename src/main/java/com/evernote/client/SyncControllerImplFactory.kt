package com.evernote.client

import dagger.internal.Factory

/** Dagger's factory of the app-wide sync controller, [SyncEventBus]. */
object SyncControllerImplFactory : Factory<SyncEventBus> {
    @JvmStatic
    fun create(): SyncControllerImplFactory = this

    override fun get(): SyncEventBus = SyncEventBus()
}
