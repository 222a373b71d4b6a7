/*
 * Immutable status bar state: the account, the text to show and whether syncing is active.
 */
package com.evernote.ui

import com.evernote.client.Account

data class SimpleStatusBarState(val account: Account, val text: String, val syncing: Boolean) {
    override fun toString(): String =
        "EvernoteSimpleStatusBarProgressIndicator(account=$account, text=$text, syncing=$syncing)"
}
