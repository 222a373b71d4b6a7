/*
 * Logs a fixed error message when the single-type refresh signals an error, ignoring the error
 * object itself.
 */
package com.obnevio.material.vip.common.sync

import io.reactivex.functions.Consumer
import logging.Logger
import android.util.Log

internal val MaterialTypeErrorConsumer = Consumer<Any> {
    val logger = Logger.instance
    if (logger.isLoggable(Log.ERROR, null)) {
        logger.log(Log.ERROR, null, null, "MaterialSyncService_updateMaterialWithType error!")
    }
}
