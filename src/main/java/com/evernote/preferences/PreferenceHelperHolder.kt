package com.evernote.preferences

/** The process's preference helper. */
object PreferenceHelperHolder {
    @JvmField
    val DEFAULT = PreferenceHelper()
}
