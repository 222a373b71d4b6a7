/*
 * Carries the sync type that LibrarySyncService posts to both event buses.
 */
package com.obnevio.library.http

import androidx.annotation.Keep

@Keep
class SyncEvent {
    @SyncType
    var syncType = 0
}
