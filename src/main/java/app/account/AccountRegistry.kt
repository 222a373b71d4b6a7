/*
 * Keeps accounts in the order added, each paired with one component, and picks a current one.
 * Every change replaces both collections with new copies, so a list or map returned earlier keeps
 * its old contents.
 */
package app.account

import com.evernote.client.AccountComponent
import com.evernote.client.Account

class AccountRegistry {

    internal var accounts = listOf<Account>()
    private var componentsByAccount = mapOf<Account, AccountComponent>()

    fun addAccount(account: Account, component: AccountComponent) {
        // A duplicate, judged by equals, is ignored and keeps its first component.
        if (!accounts.contains(account)) {
            accounts += account
            componentsByAccount += account to component
        }
    }

    fun getCurrentAccount(): Account? {
        if (accounts.isEmpty()) return null

        // Gives the first active account, or else the first one added.
        return accounts.firstOrNull {
            it.isActive
        } ?: accounts[0]
    }

    fun getAccounts() = accounts

    fun getComponents() = componentsByAccount

    fun removeAccount(account: Account) {
        accounts = accounts.toMutableList().apply {
            remove(account)
        }
        componentsByAccount -= account
    }
}
