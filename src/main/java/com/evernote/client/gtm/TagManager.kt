package com.evernote.client.gtm

/**
 * Stand-in for the remote tag container (a tag-management service that is not part of this
 * build): every flag keeps its built-in value.
 */
object TagManager {
    enum class Flag(private val defaultValue: Boolean) {
        DYNAMIC_FOREGROUND_SYNC(false);

        fun isEnabled(): Boolean = defaultValue
    }
}
