/*
 * Returns the calling thread's own ThreadLocalRandom instance each time random() is called.
 */
package random

import app.random.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

internal class ThreadLocalRandomSource : RandomSource() {
    override fun random(): Random = ThreadLocalRandom.current()
}
