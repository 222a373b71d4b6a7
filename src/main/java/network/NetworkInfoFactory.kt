/*
 * Dagger factory whose get builds a new NetworkInfo on every call.
 */
package network

import dagger.internal.Factory

object NetworkInfoFactory : Factory<NetworkInfo> {
    @JvmStatic
    fun create(): NetworkInfoFactory = this

    override fun get(): NetworkInfo = NetworkInfo()
}
