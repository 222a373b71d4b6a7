/*
 * A Dagger factory supplying UuidGenerator as the UUID provider; create returns itself.
 */
package common

import dagger.internal.Factory
import util.system.UuidGenerator
import util.system.UuidProvider

object ResolverFactory : Factory<UuidProvider> {
    @JvmStatic
    fun create(): ResolverFactory = this

    override fun get(): UuidProvider = UuidGenerator
}
