/*
 * Supplies Glide with one "auth" header holding the current account's token, read again on every
 * getHeaders call.
 */
package com.obnevio.lightnote.util

import com.bumptech.glide.load.model.Headers
import com.evernote.util.Global

internal object AuthHeaderProvider : Headers {
    override fun getHeaders(): Map<String, String> {
        val account = Global.accountManager().account

        return mapOf(
            "auth" to account.authToken
        )
    }
}
