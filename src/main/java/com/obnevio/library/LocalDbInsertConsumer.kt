/*
 * Last step of the import pipeline: it receives a prepared Material and hands it to
 * MaterialRepository.saveMaterial. The subscription is tracked in the shared CompositeDisposable,
 * so disposing the import also cancels the save.
 */
package com.obnevio.library

import android.util.Log
import com.obnevio.library.bean.Material
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import logging.Logger
import app.material.MaterialRepository

class LocalDbInsertConsumer(val owner: MaterialManager,
                            val disposable: CompositeDisposable,
                            val callback: SizeLimitCallback) : Consumer<Material> {

    override fun accept(material: Material) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "add to local db material = $material")
        }
        // The save result is observed on the main thread. TypeCheckConsumer ignores the result and
        // ThrowableLogConsumer logs any error, so save failures do not propagate past this
        // subscription.
        disposable.add(MaterialRepository.saveMaterial(material)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TypeCheckConsumer, ThrowableLogConsumer))
    }
}
