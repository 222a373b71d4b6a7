package app.query

import app.device.Logger2
import vj.a0_2
import zj.j_2

internal class QueryErrorMapper<T, R>(private val rethrowErrors: Boolean, private val fallbackValue: Int) :
    j_2<Throwable, a0_2<Int>> {

    /**
     * When rethrowErrors is true the failure is logged at level 6 and replaced by fallbackValue;
     * when false t is passed on.
     */
    override fun apply(t: Throwable): a0_2<Int> {
        return if (rethrowErrors) {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, t, "Query failed: ")
            }
            a0_2.p(fallbackValue)
        } else {
            a0_2.j(t)
        }
    }
}
