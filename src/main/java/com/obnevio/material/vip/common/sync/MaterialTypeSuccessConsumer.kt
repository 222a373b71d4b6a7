package com.obnevio.material.vip.common.sync

import io.reactivex.functions.Consumer
import logging.Logger

/**
 * Receives the placeholder item from MaterialTypeSubscriber and only logs.
 */
internal val MaterialTypeSuccessConsumer = Consumer<Any> {
    val logger = Logger.instance
    if (logger.isLoggable(4, null)) {
        logger.log(4, null, null, "MaterialSyncService_updateMaterialWithType successful!")
    }
}
