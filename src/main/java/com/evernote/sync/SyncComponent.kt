package com.evernote.sync

/** The part of an account's component that hands out its sync engine. */
interface SyncComponent {
    fun getSyncEngine(): SyncEngine
}
