package com.evernote.messaging

import android.content.ContentValues
import android.content.Context
import com.evernote.Evernote
import com.evernote.client.Account

/**
 * Work chat of the app: made once for the app by the component and once for each account. It
 * knows the people of the account's chats (names, photos, who is blocked) from its identities,
 * kept in memory until the next refresh.
 */
class MessagingHelper(val context: Context, val account: Account?) {

    private class Person(val name: String?, val photoUrl: String?, val blocked: Boolean)

    private var people: Map<Int, Person>? = null

    /** Forgets the people read so far; the next question reads them again. */
    @Synchronized
    fun refreshCache() {
        people = null
    }

    /** Reads the people now, so that later questions do not wait for the database. */
    fun ensureReady() {
        people()
    }

    @Synchronized
    private fun people(): Map<Int, Person> {
        people?.let { return it }
        val read = HashMap<Int, Person>()
        account?.databaseHelper?.readableDatabase?.rawQuery(
            "SELECT user_id, name, photo_url, blocked FROM identities WHERE user_id IS NOT NULL", null
        )?.use { c ->
            while (c.moveToNext()) {
                read[c.getInt(0)] = Person(c.getString(1), c.getString(2), c.getInt(3) == 1)
            }
        }
        people = read
        return read
    }

    @JvmOverloads
    fun getUserName(userId: Int, fallback: String? = null): String? = people()[userId]?.name ?: fallback

    fun getUserPhotoUrl(userId: Int): String? = people()[userId]?.photoUrl

    /** The first letters of the first two words of the user's name, else [fallback]. */
    fun getUserInitials(userId: Int, fallback: String?): String? =
        getUserName(userId)?.split(' ')?.filter { it.isNotEmpty() }?.take(2)
            ?.joinToString("") { it.substring(0, 1).uppercase() }?.ifEmpty { null } ?: fallback

    /** A contact's name as the chats know it, else its contact id. */
    fun getContactName(contact: RecipientUtils.Contact): String? {
        val known = account?.databaseHelper?.readableDatabase?.rawQuery(
            "SELECT name FROM identities WHERE contact_id = ? AND contact_type = ? AND name IS NOT NULL LIMIT 1",
            arrayOf(contact.id, contact.type.value.toString())
        )?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
        return known ?: contact.id
    }

    /** Renames the account's own user in the chats' identities, after a change from [source]. */
    fun updateName(name: String, source: String) {
        val account = account ?: return
        account.databaseHelper?.writableDatabase?.update("identities", ContentValues().apply { put("name", name) },
            "user_id = ?", arrayOf(account.userId.toString()))
        refreshCache()
    }

    fun isBlocked(userId: Int): Boolean = people()[userId]?.blocked == true

    fun setBlocked(userId: Int, blocked: Boolean) {
        val values = ContentValues()
        values.put("blocked", if (blocked) 1 else 0)
        values.put("blocked_timestamp", if (blocked) System.currentTimeMillis() else 0L)
        account?.databaseHelper?.writableDatabase?.update("identities", values, "user_id = ?", arrayOf(userId.toString()))
        refreshCache()
    }

    /** Blocked chats are listed while someone is blocked. */
    fun isBlockedChatsEnabled(): Boolean = people().values.any { it.blocked }

    companion object {
        @JvmStatic
        fun forAccount(account: Account): MessagingHelper = MessagingHelper(Evernote.getEvernoteApplicationContext(), account)
    }
}
