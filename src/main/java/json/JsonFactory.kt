/*
 * Dagger factory whose get builds a fresh default Moshi on each call.
 */
package json

import com.squareup.moshi.Moshi
import dagger.internal.Factory

object JsonFactory : Factory<Moshi> {
    @JvmStatic
    fun create(): JsonFactory = this

    override fun get(): Moshi = Moshi.Builder().build()
}
