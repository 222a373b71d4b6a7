package com.evernote.client

import com.evernote.util.Global

/** Whether a signed-in account's session is open. */
object SessionState {
    @JvmStatic
    fun hasActiveSession(): Boolean = Global.accountManager().isLoggedIn()
}
