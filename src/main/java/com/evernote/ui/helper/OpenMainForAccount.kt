package com.evernote.ui.helper

import android.app.Activity
import android.content.Intent
import com.evernote.util.Global
import io.reactivex.functions.Consumer

/**
 * Opens the main screen's intent in the account with the given id (the current one when unknown).
 */
class OpenMainForAccount(private val activity: Activity, private val intent: Intent) : Consumer<Int> {
    override fun accept(accountId: Int) {
        val accountManager = Global.accountManager()
        val account = accountManager.getAccount(accountId) ?: accountManager.account
        activity.startActivity(accountManager.putAccountInIntent(intent, account))
    }
}
