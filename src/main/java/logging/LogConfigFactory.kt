package logging

import dagger.internal.Factory

/**
 * The tag of the app's log.
 */
object LogConfigFactory : Factory<String> {
    @JvmStatic
    fun create(): LogConfigFactory = this

    override fun get(): String = "Evernote"
}
