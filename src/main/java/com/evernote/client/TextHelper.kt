package com.evernote.client

/** Account's text helper: fits user text to the service's single-line text fields. */
class TextHelper {

    /** Line breaks and control characters become spaces; leading and trailing spaces go. */
    fun sanitize(text: String): String =
        text.replace(Regex("[\\p{Cc}\\p{Zl}\\p{Zp}]+"), " ").trim { it.isWhitespace() || Character.isSpaceChar(it) }
}
