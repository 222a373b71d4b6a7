/*
 * Handles errors from the material stream. It casts the emitted value to Throwable and, when error
 * logging is enabled, logs the message with a fragment prefix.
 */
package com.obnevio.mine.fragment

import io.reactivex.functions.Consumer
import logging.Logger
import android.util.Log

internal object MaterialErrorLogger : Consumer<Any> {
    override fun accept(it: Any?) {
        val error = it as Throwable
        val logger = Logger.instance
        // 6 is the error priority
        if (logger.isLoggable(Log.ERROR, null)) {
            logger.log(Log.ERROR, null, null, "MaterialFragment_".plus("fetch data error ").plus(error.message))
        }
    }
}
