/*
 * Property read from a receiver, invocable as (T) -> V, with a getter and a delegate lookup.
 */
package app.reflect

interface KProperty1<T, out V> : KPropertyBase<V>, (T) -> V {
    interface Getter<T, out V> : KPropertyBase.PropertyAccessor<V>, (T) -> V {
    }
    val getter: Getter<T, V>
    fun getDelegate(receiver: T): Any?
}
