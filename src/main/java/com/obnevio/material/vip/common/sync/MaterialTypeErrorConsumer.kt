package com.obnevio.material.vip.common.sync

import io.reactivex.functions.Consumer
import logging.Logger

internal val MaterialTypeErrorConsumer = Consumer<Any> {
    // Error handler for the single-type chain. The throwable itself is not logged.
    val logger = Logger.instance
    if (logger.isLoggable(6, null)) {
        logger.log(6, null, null, "MaterialSyncService_updateMaterialWithType error!")
    }
}
