/*
 * Two Observable extension operators: mapNotNull runs block once per item inside filter and lets
 * map reuse that result, and shareLatest shares one replaying upstream.
 */
package app.rx.operators

import io.reactivex.internal.operators.observable.ObservableRefCount
import io.reactivex.internal.operators.observable.ObservableReplay
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.Observable
import io.reactivex.internal.functions.ObjectHelper

inline infix fun <S, T> Observable<S>.mapNotNull (crossinline block: (S) -> T?): Observable<T> {
    // One slot per mapNotNull call, written by filter and read by map for the same item.
    var element: T? = null
    return this.filter {
        element = block(it)
        element != null
    }.map { element!! }
}

fun <T> Observable<T>.shareLatest (): Observable<T> {
    // replays the latest item and shares one upstream subscription
    ObjectHelper.verifyPositive(1, "bufferSize")
    // A buffer of 1 keeps only the latest item for late subscribers.
    val connectable = ObservableReplay.create(this, 1)
    return RxJavaPlugins.onAssembly(ObservableRefCount(connectable))
}
