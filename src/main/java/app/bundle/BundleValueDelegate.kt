package app.bundle

import app.reflect.i_2
import android.os.Bundle
import xk.c_2

abstract class BundleValueDelegate<T>(private val key: String?) : c_2<Bundle, T> {

    override fun a(thisRef: Bundle, property: i_2<*>): T {
        val key = key ?: property.toString()
        @Suppress("UNCHECKED_CAST")
        return readFromBundle(thisRef, key)!! as T
    }

    override fun b(thisRef: Bundle, property: i_2<*>, value: T) {
        val key = key ?: property.toString()
        writeToBundle(thisRef, key, value!!)
    }

    abstract fun readFromBundle(bundle: Bundle, key: String): T?

    abstract fun writeToBundle(bundle: Bundle, key: String, value: T)
}
