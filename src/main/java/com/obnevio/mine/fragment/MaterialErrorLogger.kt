package com.obnevio.mine.fragment

import io.reactivex.functions.Consumer
import logging.Logger

internal object MaterialErrorLogger : Consumer<Any> {
    /**
     * Failures only log; the adapter keeps whatever items it already had.
     */
    override fun accept(it: Any?) {
        val error = it as Throwable
        val logger = Logger.instance
        // 6 is the error priority
        if (logger.isLoggable(6, null)) {
            logger.log(6, null, null, "MaterialFragment_".plus("fetch data error ").plus(error.message))
        }
    }
}
