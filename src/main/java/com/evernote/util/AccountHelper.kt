package com.evernote.util

import com.evernote.client.Account
import com.obnevio.lightnote.util.MemoAccountUtil

/** Keeps the signed-in account's profile fresh as screens come back. */
object AccountHelper {
    @JvmStatic
    fun getInstance(): AccountHelper = this

    fun refresh(account: Account?) {
        if (account != null && Global.accountManager().isLoggedIn()) {
            MemoAccountUtil.pullUserProfile()
        }
    }
}
