/*
 * Builds a new AccountResolver on each get, from the registry the provider returns at that moment.
 */
package accountresolve

import app.account.AccountRegistry
import app.account.resolve.AccountResolver
import dagger.internal.Factory
import javax.inject.Provider

class AccountResolverFactory(private val registryProvider: Provider<AccountRegistry>) : Factory<AccountResolver> {
    override fun get(): AccountResolver = AccountResolver(registryProvider.get())
}
