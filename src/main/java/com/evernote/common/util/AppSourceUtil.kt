package com.evernote.common.util

/** Where the app was opened from, as a launching intent's SOURCE_APP extra names it. */
object AppSourceUtil {
    enum class Source { EVERNOTE_WIDGET }
}
