package com.evernote.util

import com.evernote.client.Account

/**
 * Keeps the account of the screen the user came in through last.
 */
class SessionTracker private constructor() {
    @Volatile
    var currentAccount: Account? = null
        private set

    fun track(account: Account?) {
        currentAccount = account
    }

    companion object {
        private val INSTANCE = SessionTracker()

        @JvmStatic
        fun getInstance(): SessionTracker = INSTANCE
    }
}
