package com.evernote.ui.long_image.theme

import com.bumptech.glide.load.model.Headers

internal object AuthHeaderProvider : Headers {
    override fun getHeaders(): Map<String, String> {
        // Token of the current account, read by a shared helper
        val token = app.text.SqlTextHelper.getAuthToken(
            "Global.accountManager()",
            "Global.accountManager().account.info()"
        )
        // Sent as the request header on every thumbnail load.
        return mapOf("yxbj-auth-token" to token)
    }
}
