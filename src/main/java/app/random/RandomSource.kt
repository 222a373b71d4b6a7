package app.random

import app.rx.suppression.SuppressionHelper

abstract class RandomSource {
    abstract fun nextInt(): Int
    abstract fun nextIntBounded(bound: Int): Int

    /**
     * The companion sends both calls to one shared instance from SuppressionHelper().getStrategy().
     */
    companion object : RandomSource() {
        private val shared = SuppressionHelper().getStrategy()
        override fun nextInt() = shared.nextInt()
        override fun nextIntBounded(bound: Int) = shared.nextIntBounded(bound)
    }
}
