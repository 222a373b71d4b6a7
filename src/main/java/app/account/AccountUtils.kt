/*
 * Stores an account's signedUserId in a Bundle under "EXTRA_ACCOUNT_ID" and resolves it from an
 * Intent or Bundle against an AccountRegistry, with 0 meaning no account.
 */
package app.account

import android.content.Intent
import android.os.Bundle

import app.prefs.signedUserId
import com.evernote.client.Account

object AccountUtils {

    fun getAccountFromIntent(intent: Intent, accountManager: AccountRegistry) =
        findAccountById(intent.getIntExtra("EXTRA_ACCOUNT_ID", 0), accountManager)

    fun getAccountFromBundle(bundle: Bundle, accountManager: AccountRegistry) =
        findAccountById(bundle.getInt("EXTRA_ACCOUNT_ID", 0), accountManager)

    private fun findAccountById(targetAccountId: Int, accountManager: AccountRegistry) =
        if (targetAccountId != 0) {
            accountManager.getAccounts().find {
                targetAccountId == it.signedUserId
            }
        } else {
            null
        }

    fun putAccountId(intent: Bundle, account: Account?) {
        if (account != null) {
            intent.putInt("EXTRA_ACCOUNT_ID", account.signedUserId)
        } else {
            // Removing the key makes later reads fall back to 0, which resolves to null.
            intent.remove("EXTRA_ACCOUNT_ID")
        }
    }
}
