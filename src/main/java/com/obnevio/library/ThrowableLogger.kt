package com.obnevio.library

import io.reactivex.functions.Consumer
import logging.Logger

internal object ThrowableLogger : Consumer<Throwable> {

    /**
     * Errors are only logged here, never rethrown or shown.
     */
    override fun accept(throwable: Throwable) {
        Logger.log(6, null, throwable, null)
    }

}
