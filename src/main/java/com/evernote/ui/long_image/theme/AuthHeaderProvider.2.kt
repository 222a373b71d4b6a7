package com.evernote.ui.long_image.theme

import com.bumptech.glide.load.model.Headers

internal object AuthHeaderProvider : Headers {

    // Auth token of the current account
    override fun getHeaders(): MutableMap<String, String> = mutableMapOf(
        "yxbj-auth-token" to androidx.drawerlayout.widget.a_2.h(
            "Global.accountManager()",
            "Global.accountManager().account.info()"
        )
    )
}
