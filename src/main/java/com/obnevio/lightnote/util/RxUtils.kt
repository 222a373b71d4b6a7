/*
 * Runs a blocking block inside a single-item Observable that subscribes on the RxJava IO
 * scheduler, emits the block's result and then completes. An exception thrown by the block reaches
 * subscribers as an error. The variants add delivery on the Android main thread and binding to an
 * Activity, and each one logs errors through Logger at error level before passing them on
 * downstream.
 */
package com.obnevio.lightnote.util

import android.app.Activity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import lifecycle.ActivityLifecycleTransformers
import logging.Logger
import android.util.Log

object RxUtils {
    /**
     * T is non-null because RxJava 2 rejects null items in onNext.
     */
    fun <T : Any> runOnIo(block: () -> T): Observable<T> = Observable.create<T> { emitter ->
        emitter.onNext(block())
        emitter.onComplete()
    }
        .subscribeOn(Schedulers.io())
        .doOnError(IoErrorLogger)

    fun <T : Any> runOnIoObserveMain(block: () -> T): Observable<T> = Observable.create<T> { emitter ->
        emitter.onNext(block())
        emitter.onComplete()
    }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError(IoMainErrorLogger)

    fun <T : Any> runOnIoForActivity(
        activity: Activity,
        block: () -> T,
    ): Observable<T> {
        return Observable.create<T> { emitter ->
            emitter.onNext(block())
            emitter.onComplete()
        }
            .compose(ActivityLifecycleTransformers.bindActivity(activity))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(ActivityErrorLogger)
    }

    private object IoErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Logger.instance.log(Log.ERROR, null, t, null)
        }
    }

    private object IoMainErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Logger.instance.log(Log.ERROR, null, t, null)
        }
    }

    private object ActivityErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Logger.instance.log(Log.ERROR, null, t, null)
        }
    }
}
