/*
 * Returns the first int of a raw query as a Single, run on the io scheduler. With rethrowErrors
 * true, the default, a query error or an empty result is logged and becomes fallbackValue; with
 * false, it reaches the subscriber as an error.
 */
package app.query

import com.evernote.client.Account
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

fun Account.rawQueryCount(
    query: String?,
    rethrowErrors: Boolean = true,
    fallbackValue: Int = 0
): Single<Int> {
    return RxJavaPlugins.onAssembly(ObservableCreate<Int>(CursorObservable<Int>(this, query)))
        .subscribeOn(Schedulers.io())
        .onErrorResumeNext(ErrorFallbackMapper<Int, Int>(rethrowErrors))
        .firstOrError()
        .onErrorResumeNext(QueryErrorMapper<Int, Int>(rethrowErrors, fallbackValue))
}
