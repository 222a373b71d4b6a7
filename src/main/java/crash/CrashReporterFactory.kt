/*
 * A Dagger factory building a new Bootstrapper on each get.
 */
package crash

import bootstrap.Bootstrapper
import dagger.internal.Factory

object CrashReporterFactory : Factory<Bootstrapper> {
    @JvmStatic
    fun create(): CrashReporterFactory = this

    override fun get(): Bootstrapper = Bootstrapper()
}
