/*
 * Holds an account and its preference helper as private constructor properties, with no other
 * members.
 */
package com.evernote.util

import com.evernote.client.Account
import com.evernote.preferences.PreferenceHelper

class AccountPrefs(private val account: Account, private val prefs: PreferenceHelper) {

}
