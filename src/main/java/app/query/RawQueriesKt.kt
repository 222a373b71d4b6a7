package app.query

import com.evernote.client.Account
import io.reactivex.internal.operators.observable.i_2
import vj.a0_2

fun Account.rawQueryCount(
    query: String?,
    rethrowErrors: Boolean = true,
    fallbackValue: Int = 0
): a0_2<Int> {
    // The same rethrowErrors flag drives both mappers; fallbackValue is only used by
    // QueryErrorMapper.
    return fk.a_2.k(i_2<Int>(CursorObservable<Int>(this, query)))
        .n0(gk.a_2.c())
        .Z(ErrorFallbackMapper<Int, Int>(rethrowErrors))
        .E()
        .t(QueryErrorMapper<Int, Int>(rethrowErrors, fallbackValue))
}
