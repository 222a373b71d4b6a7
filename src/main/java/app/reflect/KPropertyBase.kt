/*
 * Adds lateinit and const flags to KCallable, plus an accessor function type.
 */
package app.reflect

interface KPropertyBase<out V> : KCallable<V> {
    val isLateinit: Boolean
    val isConst: Boolean

    interface PropertyAccessor<out V> : KFunction<V>
}
