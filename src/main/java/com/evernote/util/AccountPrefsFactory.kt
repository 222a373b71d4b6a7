/*
 * A Dagger factory: each get call reads the account and preference helper from their providers and
 * builds an AccountPrefs.
 */
package com.evernote.util

import com.evernote.client.Account
import com.evernote.preferences.PreferenceHelper
import dagger.internal.Factory
import javax.inject.Provider

class AccountPrefsFactory(
    private val account: Provider<Account>,
    private val prefs: Provider<PreferenceHelper>
) : Factory<AccountPrefs> {
    override fun get() = AccountPrefs(account.get(), prefs.get())
}
