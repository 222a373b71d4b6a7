package com.obnevio.library.constants

/**
 * Where a material of the library stands with the server, as stored in its sync_state column.
 */
enum class SyncState(val id: Int) {
    UN_SYNC(0),
    SUCCESS(1),
    FAILED_NET(2),
    FAILED_QUOTA(3),
    FAILED_SINGLE_LIMIT(4),
}
