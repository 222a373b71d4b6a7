/*
 * Drains the service's pending type queue on the subscribing thread, updating each type in turn.
 * It then fetches purchased materials once and emits one item before completing.
 */
package com.obnevio.material.vip.common.sync

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging.Logger
import android.util.Log

internal class PendingMaterialSubscriber(private val service: MaterialSyncService) :
    ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        while (!service.pendingMaterials.isEmpty()) {
            val materialType = service.pendingMaterials.poll()
            if (materialType != null) {
                // Each update gets a callback that only logs, so updateMaterial skips its own
                // purchase fetch and the fetch runs once after the loop.
                service.updateMaterial(materialType) {
                    val logger = Logger.instance
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(
                            4, null, null,
                            "MaterialSyncService_update materialType:${materialType.name} over!"
                        )
                    }
                }
            }
        }
        service.fetchPurchasedMaterial()
        emitter.onNext(emitter)
        emitter.onComplete()
    }
}
