/*
 * Maps an upstream error to a replacement Observable. With emptyOnError set it is empty, so the
 * stream simply completes; otherwise it re-signals the same error.
 */
package app.query

import io.reactivex.internal.operators.observable.ObservableError
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import io.reactivex.plugins.RxJavaPlugins

class ErrorFallbackMapper<T, R>(private val emptyOnError: Boolean) :
    Function<Throwable, Observable<T>> {

    override fun apply(t: Throwable): Observable<T> {
        return if (emptyOnError) {
            Observable.empty()
        } else {
            RxJavaPlugins.onAssembly(ObservableError<T>(Functions.justCallable(t)))
        }
    }
}
