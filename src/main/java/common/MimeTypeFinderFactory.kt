/*
 * A Dagger factory whose get supplies MimeTypeResolver as the MIME type provider; create returns
 * itself.
 */
package common

import dagger.internal.Factory
import util.system.MimeTypeProvider
import util.system.MimeTypeResolver

object MimeTypeFinderFactory : Factory<MimeTypeProvider> {
    @JvmStatic
    fun create(): MimeTypeFinderFactory = this

    override fun get(): MimeTypeProvider = MimeTypeResolver
}
