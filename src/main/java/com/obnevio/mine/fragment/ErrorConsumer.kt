/*
 * Handles an Rx error by refreshing the fragment's sync status; the error itself is not inspected.
 */
package com.obnevio.mine.fragment

import io.reactivex.functions.Consumer

class ErrorConsumer<T>(private val fragment: MineFragment) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        MineFragment.refreshSyncStatus(fragment)
    }
}
