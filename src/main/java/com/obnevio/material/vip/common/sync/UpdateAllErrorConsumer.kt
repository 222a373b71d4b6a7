/*
 * Logs the error reported by the all-types refresh; RxJava hands error consumers a Throwable, so
 * the cast holds.
 */
package com.obnevio.material.vip.common.sync

import io.reactivex.functions.Consumer
import logging.Logger
import android.util.Log

internal val UpdateAllErrorConsumer = Consumer<Any> {
    val t = it as Throwable
    val logger = Logger.instance
    if (logger.isLoggable(Log.ERROR, null)) {
        logger.log(Log.ERROR, null, null, "MaterialSyncService_updateAllMaterial error:$t")
    }
}
