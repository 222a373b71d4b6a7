package com.evernote.util

import com.evernote.client.AppAccountInfo

/** The account's limit on a note's size, which the editor checks before a note grows. */
object AccountLimits {

    /** Whether a note of noteSize bytes is past the account's limit; orEqual counts reaching it. */
    @JvmStatic
    fun isLimitReached(info: AppAccountInfo, noteSize: Long, orEqual: Boolean): Boolean =
        if (orEqual) noteSize >= info.getNoteLimit() else noteSize > info.getNoteLimit()
}
