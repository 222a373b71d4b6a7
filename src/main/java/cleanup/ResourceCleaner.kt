package cleanup

import reactive.ObservableRegistry

/** Frees what the launch screen held once it is gone: the streams it kept running. */
object ResourceCleaner {
    @JvmStatic
    fun getInstance(): ResourceCleaner = this

    fun cleanUp() = ObservableRegistry.clear()
}
