package com.evernote

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.evernote.client.Account
import com.evernote.util.Global
import dagger.internal.Factory

/** Opens what a card's button points at: a link of the app or a web page, for the account. */
class CardActionHandler {
    fun handle(context: Context, account: Account, url: String?) {
        if (url.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(
            if (url.startsWith("http")) null else context.packageName
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        Global.accountManager().putAccountToIntent(intent, account)
        context.startActivity(intent)
    }
}

class CardActionHandlerFactory private constructor() : Factory<CardActionHandler> {
    override fun get(): CardActionHandler = CardActionHandler()

    companion object {
        @JvmStatic
        fun create(): CardActionHandlerFactory = CardActionHandlerFactory()
    }
}
