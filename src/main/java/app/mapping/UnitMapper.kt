package app.mapping

import zj.j_2

object UnitMapper : j_2 {
    override fun apply(any: Any?): Any = Unit
}
