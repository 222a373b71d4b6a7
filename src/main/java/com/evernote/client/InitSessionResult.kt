/*
 * Holds the result of starting a session: the session, the user's settings, an error message and
 * extra text, each possibly null. Equality, hashing and toString all cover these four fields plus
 * authToken.
 */
package com.evernote.client

import app.note.AccountSetting

class InitSessionResult(val session: EvernoteSession?, val user: AccountSetting?, authToken: String?, val errMessage: String?, val extra: String?) {
    // The authToken argument is not kept; this value is always null.
    private val authToken: String? = null

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        } else if (obj is InitSessionResult) {
            val that = obj
            // Uses == on each field, so two nulls compare equal and the authToken term always
            // holds.
            return this.session == that.session && this.user == that.user && this.authToken == that.authToken && this.errMessage == that.errMessage && this.extra == that.extra
        } else {
            return false
        }
    }

    override fun hashCode(): Int {
        // Each field's hash is folded in with factor 31, and null counts as 0, so a result with
        // every field null hashes to 0.
        var result: Int = this.session?.hashCode() ?: 0
        result = result * 31 + (this.user?.hashCode() ?: 0)
        result = result * 31 + (this.authToken?.hashCode() ?: 0)
        result = result * 31 + (this.errMessage?.hashCode() ?: 0)
        result = result * 31 + (this.extra?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder("InitSessionResult(session=")
        sb.append(this.session)
        sb.append(", user=").append(this.user)
        sb.append(", authToken=").append(this.authToken)
        sb.append(", errMessage=").append(this.errMessage)
        sb.append(", extra=").append(this.extra)
        sb.append(')')
        return sb.toString()
    }
}
