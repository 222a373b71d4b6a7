/*
 * Logs that the all-types refresh, including the purchase fetch, completed.
 */
package com.obnevio.material.vip.common.sync

import io.reactivex.functions.Consumer
import logging.Logger
import android.util.Log

internal val UpdateAllSuccessConsumer = Consumer<Any> {
    val logger = Logger.instance
    if (logger.isLoggable(Log.INFO, null)) {
        logger.log(Log.INFO, null, null, "MaterialSyncService_updateAllMaterial successful!")
    }
}
