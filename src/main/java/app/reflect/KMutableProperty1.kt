/*
 * Extends a one-receiver property with a setter callable as (T, V) -> Unit.
 */
package app.reflect

interface KMutableProperty1<T, V> : KProperty1<T, V>, KPropertyBase<V> {
    interface Setter<T, V> : KNamedFunction<V>, (T, V) -> Unit {}
    val setter: Setter<T, V>
}
