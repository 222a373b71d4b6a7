package com.obnevio.library.http

import androidx.annotation.IntDef

/**
 * What a finished library sync means for its screen: SYNC_ONLY, the data may have changed;
 * UNAUTHORIZED, the server refused the account's token.
 */
@Retention(AnnotationRetention.SOURCE)
@IntDef(SyncType.SYNC_ONLY, SyncType.UNAUTHORIZED)
annotation class SyncType {
    companion object {
        const val SYNC_ONLY = 0
        const val UNAUTHORIZED = 1
    }
}
