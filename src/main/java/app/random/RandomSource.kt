package app.random

abstract class RandomSource {
    abstract fun nextInt(): Int
    abstract fun nextIntBounded(i: Int): Int

    /**
     * The companion sends both calls to one shared instance from qk.b_2.a.b().
     */
    companion object : RandomSource() {
        private val shared = qk.b_2.a.b()
        override fun nextInt() = shared.nextInt()
        override fun nextIntBounded(i: Int) = shared.nextIntBounded(i)
    }
}
