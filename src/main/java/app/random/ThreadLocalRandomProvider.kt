/*
 * Gives each thread its own java.util.Random, created on that thread's first getRandom call.
 */
package app.random

import java.util.Random

class ThreadLocalRandomProvider : RandomBase() {

    override fun getRandom(): Random {
        return storage.get()
    }

    private class RandomStorage: ThreadLocal<Random>() {
        override fun initialValue() = Random()
    }

    private val storage = RandomStorage()
}
