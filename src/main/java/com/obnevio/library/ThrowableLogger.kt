package com.obnevio.library

import io.reactivex.functions.Consumer
import app.device.Logger2

internal object ThrowableLogger : Consumer<Throwable> {

    /**
     * Errors are only logged here, never rethrown or shown.
     */
    override fun accept(throwable: Throwable) {
        Logger2.Companion.log(6, null, throwable, null)
    }

}
