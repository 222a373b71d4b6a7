/*
 * Receives the converted list and saves each material through MaterialRepository, observing each
 * result on the main thread. An empty list ends the load at once with onFinish.
 */
package com.evernote.ui.note

import android.annotation.SuppressLint

/**
 * 附件转换完成后将素材逐个保存到本地数据库
 */
class MaterialSaveConsumer(private val callback: MaterialLoadCallback) :
    io.reactivex.functions.Consumer<Any> {
    @SuppressLint("CheckResult")
    override fun accept(o: Any) {
        // Unchecked cast of the list the loader emits.
        val list: List<com.obnevio.library.bean.Material> = o as List<com.obnevio.library.bean.Material>
        if (list.isNotEmpty()) {
            list.forEachIndexed { index, material ->
                val isFinished = index == list.size - 1
                if (app.device.LogcatLogger.isLoggable(android.util.Log.INFO, null)) {
                    app.device.LogcatLogger.log(
                        android.util.Log.INFO,
                        null,
                        null,
                        StringBuilder("NoteTools_")
                            .append("add to local db material = $material").toString()
                    )
                }
                // Each save is a separate subscription whose Disposable is discarded, so the
                // loader's cancel does not stop saves that have already started.
                app.material.MaterialRepository.saveMaterial(material)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                        MaterialAddSuccessConsumer<Any>(isFinished, callback),
                        MaterialAddErrorConsumer<Any>(isFinished, callback),
                        io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                        io.reactivex.internal.functions.Functions.emptyConsumer()
                    )
            }
        } else {
            callback.onFinish()
        }

    }
}
