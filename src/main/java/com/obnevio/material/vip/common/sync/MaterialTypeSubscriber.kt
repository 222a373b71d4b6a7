/*
 * Performs a one-type material refresh when subscribed, then emits one item and completes, so the
 * success consumer logs once.
 */
package com.obnevio.material.vip.common.sync

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import app.theme.model.ThemeType

internal class MaterialTypeSubscriber(
    private val service: MaterialSyncService,
    private val materialType: ThemeType
) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        // A null callback makes updateMaterial also fetch purchased materials.
        service.updateMaterial(materialType, null)
        emitter.onNext(emitter)
        emitter.onComplete()
    }
}
