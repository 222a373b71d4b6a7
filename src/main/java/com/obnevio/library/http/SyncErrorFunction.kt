package com.obnevio.library.http

internal class SyncErrorFunction(private val service: LibrarySyncService) : zj.j_2<Throwable, Boolean> {

    @Throws(Exception::class)
    override fun apply(throwable: Throwable): Boolean {
        LibrarySyncService.isRunning.compareAndSet(true, false)
        LibrarySyncService.clearPulling(service)
        return false
    }
}
