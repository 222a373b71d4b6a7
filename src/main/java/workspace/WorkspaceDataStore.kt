/*
 * Holds one account's workspace data; each call to get on the factory builds a new store from the
 * account provider.
 */
package workspace

import com.evernote.client.Account
import dagger.internal.Factory
import javax.inject.Provider

/** The workspace data of one account. */
class WorkspaceDataStore(val account: Account)

class WorkspaceDataStoreFactory(private val account: Provider<Account>) : Factory<WorkspaceDataStore> {
    override fun get() = WorkspaceDataStore(account.get())
}
