/*
 * Makes a new Logger on each get, tagged with the provider's string.
 */
package logging

import dagger.internal.Factory
import javax.inject.Provider

class LoggerFactory(private val tagProvider: Provider<String>) : Factory<Logger> {
    override fun get(): Logger = Logger(tagProvider.get(), null)
}
