package app.random

import java.util.Random

/**
 * A RandomSource over a java.util.Random that subclasses supply.
 */
abstract class RandomBase : RandomSource() {
    abstract fun getRandom(): Random

    override fun nextInt(): Int = getRandom().nextInt()

    override fun nextIntBounded(bound: Int): Int = getRandom().nextInt(bound)
}
