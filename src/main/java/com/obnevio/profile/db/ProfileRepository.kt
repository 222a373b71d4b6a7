package com.obnevio.profile.db

import com.evernote.client.SyncService

/**
 * Brings what another user shared into this account's data: a shared item named in a pushed
 * message (its guid, the sharer's shard and user id) arrives with the next sync, which this
 * requests before the message is handled.
 */
object ProfileRepository {

    interface Callback {
        fun onComplete()
    }

    fun loadProfile(guid: String?, shard: String?, userId: Int, callback: Callback) {
        SyncService.requestSync(null, "ProfileRepository/loadProfile $shard:$userId:$guid")
        callback.onComplete()
    }
}
