/*
 * An open helper that subclasses may override. getStrategy builds a new ThreadLocalRandomProvider
 * on every call. addSuppressed calls Throwable.addSuppressed through reflection, using a Method
 * found once when the holder object is first used.
 */
package app.rx.suppression

import app.random.RandomSource
import app.random.ThreadLocalRandomProvider
import java.lang.reflect.Method

open class SuppressionHelper {

    open fun getStrategy(): RandomSource {
        return ThreadLocalRandomProvider()
    }

    open fun addSuppressed(e: Throwable, e2: Throwable) {
        // Does nothing when no matching addSuppressed method was found.
        AddSuppressedHolder.addSuppressedMethod?.invoke(e, e2)
    }

    private object AddSuppressedHolder {
        @JvmField
        val addSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            addSuppressedMethod = throwableMethods.firstOrNull {
                it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
            }
            // getSuppressed is looked up as well, but the result is not kept
            throwableMethods.firstOrNull { it.name == "getSuppressed" }
        }
    }
}
