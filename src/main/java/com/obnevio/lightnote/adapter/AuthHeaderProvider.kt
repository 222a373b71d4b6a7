/*
 * Each call reads the current account's auth token from the global account manager and returns it
 * as the only header, under the key auth.
 */
package com.obnevio.lightnote.adapter

import com.evernote.util.Global
import header.HeaderProvider

internal object AuthHeaderProvider : HeaderProvider {
    override fun getHeaders(): Map<String, String> {
        val accountManager = Global.accountManager()
        val num = accountManager.account.authToken()
        return mapOf(Pair("auth", num))
    }
}
