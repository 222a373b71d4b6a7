package com.obnevio.clipper

import java.util.concurrent.Callable

internal class DraftSaveAction(private val draft: ClipNoteSaver, private val callback: ClipNoteSaver.ClipCallback) : (Boolean) -> Unit {
    override fun invoke(isSuccess: Boolean) {
        // Runs finalizeClip(null, callback) in a deferred callable whatever isSuccess is.
        fk.a_2.k(io.reactivex.internal.operators.observable.d0_2(object : Callable<Unit> {
            override fun call() {
                draft.finalizeClip(null, callback)
            }
        })).n0(gk.a_2.c()).j0()
    }
}
