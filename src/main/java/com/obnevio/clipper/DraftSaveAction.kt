/*
 * A boolean callback that ignores its argument and runs draft.finalizeClip(null, callback) on the
 * RxJava io scheduler. It subscribes with no handlers, so invoke returns at once.
 */
package com.obnevio.clipper

import java.util.concurrent.Callable
import io.reactivex.internal.operators.observable.ObservableFromCallable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

internal class DraftSaveAction(private val draft: ClipNoteSaver, private val callback: ClipNoteSaver.ClipCallback) : (Boolean) -> Unit {
    override fun invoke(isSuccess: Boolean) {
        RxJavaPlugins.onAssembly(ObservableFromCallable(object : Callable<Unit> {
            override fun call() {
                draft.finalizeClip(null, callback)
            }
        })).subscribeOn(Schedulers.io()).subscribe()
    }
}
