package com.obnevio.rxbus

/** Where an RxBus subscriber runs: on the posting thread, the main thread, or a background thread. */
enum class RxBusThreadMode {
    POSTING,
    MAIN,
    IO
}
