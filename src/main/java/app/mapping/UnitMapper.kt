package app.mapping

import io.reactivex.functions.Function

object UnitMapper : Function {
    override fun apply(any: Any?): Any = Unit
}
