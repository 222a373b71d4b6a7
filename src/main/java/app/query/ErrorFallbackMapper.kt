package app.query

import io.reactivex.internal.operators.observable.u_2
import vj.t_2
import zj.j_2

class ErrorFallbackMapper<T, R>(private val emptyOnError: Boolean) :
    j_2<Throwable, t_2<T>> {

    /**
     * emptyOnError chooses between the two replacement streams; t is only carried in the second.
     */
    override fun apply(t: Throwable): t_2<T> {
        return if (emptyOnError) {
            t_2.A()
        } else {
            fk.a_2.k(u_2<T>(bk.a_2.h(t)))
        }
    }
}
