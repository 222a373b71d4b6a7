/*
 * On each get call, reads the account and the path resolver from their providers. It then asks
 * EdamClientFactory for a note store client using the account's note store URL and the resolver's
 * temp directory; the result is typed Any.
 */
package com.evernote.client

import com.evernote.android.edam.EdamClientFactory
import com.evernote.util.StoragePathResolver
import dagger.internal.Factory
import java.io.File
import javax.inject.Provider

class EdamStoreProvider(private val accountProvider: Provider<Account>, private val fileSupportProvider: Provider<out StoragePathResolver>) : Factory<Any> {
    override fun get(): Any {
        val account = accountProvider.get()
        val fileSupport = fileSupportProvider.get()
        val appAccountInfo = account.info

        return EdamClientFactory.noteStoreClient(appAccountInfo.getNoteStoreUrl(), File(fileSupport.tempDir))
    }
}
