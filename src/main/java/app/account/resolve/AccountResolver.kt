/*
 * Finds the component object for the account a Fragment or Activity belongs to. The account is
 * read from the fragment's arguments or the activity's intent, and otherwise falls back to the
 * registry's only account.
 */
package app.account.resolve

import android.app.Activity
import androidx.fragment.app.Fragment
import com.evernote.client.Account
import app.account.AccountRegistry
import app.account.AccountUtils
import component.AccountLookup
import component.ActivityLookup

class AccountResolver(
    private val accountManager: AccountRegistry
) : AccountLookup, ActivityLookup {

    override fun fromFragment(fragment: Fragment): Any? {
        val account = fragment.arguments?.let { AccountUtils.getAccountFromBundle(it, accountManager) }
            ?: singleAccountOrNull()
        return accountManager.getComponents()[account ?: return null]
    }

    override fun fromActivity(activity: Activity): Any? {
        val account = activity.intent?.let { AccountUtils.getAccountFromIntent(it, accountManager) }
            ?: singleAccountOrNull()
        return accountManager.getComponents()[account ?: return null]
    }

    /**
     * Returns null when the registry holds zero accounts or two or more, so both lookups then
     * return null.
     */
    private fun singleAccountOrNull(): Account? = accountManager.accounts.takeIf { it.size == 1 }?.get(0)
}
