/*
 * An RxJava mapping Function that ignores its input and returns Unit for every item.
 */
package app.mapping

import io.reactivex.functions.Function

object UnitMapper : Function<Any, Any> {
    override fun apply(any: Any): Any = Unit
}
