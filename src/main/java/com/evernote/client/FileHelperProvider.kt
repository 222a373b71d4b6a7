/*
 * A dependency factory that returns the file helper of the account its provider supplies; the
 * account builds that helper once, so one account yields the same helper each time.
 */
package com.evernote.client

import com.evernote.provider.NoteFileHelper
import dagger.internal.Factory
import javax.inject.Provider

class FileHelperProvider(private val accountProvider: Provider<Account>) : Factory<NoteFileHelper> {
    override fun get(): NoteFileHelper {
        val account = accountProvider.get()
        return account.fileHelper
    }
}
