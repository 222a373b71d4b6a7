/*
 * For any error, atomically flips isRunning from true to false, clears the service's pulling
 * state, and returns false.
 */
package com.obnevio.library.http
import io.reactivex.functions.Function

internal class SyncErrorFunction(private val service: LibrarySyncService) : Function<Throwable, Boolean> {

    @Throws(Exception::class)
    override fun apply(throwable: Throwable): Boolean {
        LibrarySyncService.isRunning.compareAndSet(true, false)
        LibrarySyncService.clearPulling(service)
        return false
    }
}
