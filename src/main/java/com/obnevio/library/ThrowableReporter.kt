package com.obnevio.library

import io.reactivex.functions.Consumer
import logging.Logger

internal object ThrowableReporter : Consumer<Throwable> {

    /**
     * Same as ThrowableLogger: the error is logged, never rethrown or shown.
     */
    override fun accept(throwable: Throwable) {
        Logger.log(6, null, throwable, null)
    }

}
