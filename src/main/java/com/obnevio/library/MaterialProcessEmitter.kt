/*
 * Wraps prepareMaterial in an Observable. On subscription it fills the given Material in place,
 * emits that same object once, then completes.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class MaterialProcessEmitter(val owner: MaterialManager, val material: Material)
    : ObservableOnSubscribe<Material> {

    override fun subscribe(emitter: ObservableEmitter<Material>) {
        owner.prepareMaterial(material)
        emitter.onNext(material)
        emitter.onComplete()

    }
}
