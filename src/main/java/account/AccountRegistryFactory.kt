/*
 * A single factory object that hands out a new AccountRegistry on each get.
 */
package account

import app.account.AccountRegistry
import dagger.internal.Factory

object AccountRegistryFactory : Factory<AccountRegistry> {
    @JvmStatic
    fun create(): AccountRegistryFactory = this

    override fun get(): AccountRegistry = AccountRegistry()
}
