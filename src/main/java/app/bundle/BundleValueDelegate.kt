/*
 * Lets Bundle entries be read and written as delegated Kotlin properties, with subclasses
 * supplying the typed read and write for one value type.
 */
package app.bundle

import kotlin.reflect.KProperty
import android.os.Bundle
import kotlin.properties.ReadWriteProperty

abstract class BundleValueDelegate<T>(private val key: String?) : ReadWriteProperty<Bundle, T> {

    override fun getValue(thisRef: Bundle, property: KProperty<*>): T {
        // Without an explicit key, the property's toString() becomes the key, so renaming the
        // property changes where the value is stored.
        val key = key ?: property.toString()
        // The !! makes a missing or null entry throw on read instead of returning null.
        @Suppress("UNCHECKED_CAST")
        return readFromBundle(thisRef, key)!!
    }

    override fun setValue(thisRef: Bundle, property: KProperty<*>, value: T) {
        val key = key ?: property.toString()
        // A null value is rejected by !! before it reaches writeToBundle.
        writeToBundle(thisRef, key, value!!)
    }

    abstract fun readFromBundle(bundle: Bundle, key: String): T?

    abstract fun writeToBundle(bundle: Bundle, key: String, value: T)
}
