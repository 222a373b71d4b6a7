/*
 * Checks each account from the account manager for a linked_notebooks row with the given guid and
 * returns the signed user id of the first account that has one. If no account has it, the result
 * is the current account's id. The database reads run on whichever thread calls call().
 */
package com.evernote.ui.helper

import android.content.Context
import com.evernote.client.AccountUtils
import com.evernote.util.Global
import java.util.concurrent.Callable

/**
 * Finds the id of the account that holds a linked notebook; the current account when none does.
 */
class LinkedNotebookAccountLookup(private val context: Context, private val linkedNotebookGuid: String?) : Callable<Int> {
    override fun call(): Int {
        val accountManager = Global.accountManager()
        for (account in accountManager.getAccounts(false)) {
            account.databaseHelper.readableDatabase.query(
                "linked_notebooks", arrayOf("guid"), "guid=?", arrayOf(linkedNotebookGuid), null, null, null
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    return AccountUtils.getSignedUserId(account)
                }
            }
        }
        return AccountUtils.getSignedUserId(accountManager.account)
    }
}
