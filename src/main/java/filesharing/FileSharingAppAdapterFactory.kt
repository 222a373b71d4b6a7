/*
 * Dagger factory that builds a new FileSharingAppAdapter on each get(), using the AccountManager
 * its provider gives at that call.
 */
package filesharing

import com.evernote.client.AccountManager
import dagger.internal.Factory
import javax.inject.Provider

class FileSharingAppAdapterFactory(private val accountManagerProvider: Provider<AccountManager>) : Factory<FileSharingAppAdapter> {
    override fun get(): FileSharingAppAdapter = FileSharingAppAdapter(accountManagerProvider.get())
}
