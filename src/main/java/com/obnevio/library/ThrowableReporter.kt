/*
 * Rx error consumer that passes each throwable to Logger at Log.ERROR level.
 */
package com.obnevio.library

import io.reactivex.functions.Consumer
import logging.Logger
import android.util.Log

internal object ThrowableReporter : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        Logger.log(Log.ERROR, null, throwable, null)
    }

}
