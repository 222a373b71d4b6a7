/*
 * Carries an account change: the current account, which may be null, and whether the UI should
 * refresh. Equality and hash use both fields, the account through Account's own equals and
 * hashCode.
 */
package com.evernote.client

class AppAccountChangedEvent(
        val currentAccount: Account?,
        val shouldRefreshUI: Boolean,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppAccountChangedEvent) return false

        if (currentAccount != other.currentAccount) return false
        if (shouldRefreshUI != other.shouldRefreshUI) return false

        return true
    }

    override fun hashCode(): Int {
        // A null account hashes as 0, so a null account with refresh true gives 1.
        var result = currentAccount?.hashCode() ?: 0
        result = 31 * result + (if (shouldRefreshUI) 1 else 0)
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("AppAccountChangedEvent(currentAccount=").append(currentAccount).append(", shouldRefreshUI=").append(shouldRefreshUI).append(")")

        return sb.toString()
    }
}
