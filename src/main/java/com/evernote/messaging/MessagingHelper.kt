package com.evernote.messaging

import android.content.Context
import com.evernote.Evernote
import com.evernote.client.Account

/**
 * Work chat of the app: made once for the app by the component and once for each account.
 */
class MessagingHelper(val context: Context, val account: Account?) {
    companion object {
        @JvmStatic
        fun forAccount(account: Account): MessagingHelper = MessagingHelper(Evernote.getEvernoteApplicationContext(), account)
    }
}
