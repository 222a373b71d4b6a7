/*
 * Groups items by sender name; a blank name, or a name equal to the contact id on a non-email
 * contact, goes into the shared other-users bucket, so name and id both x on a non-email contact
 * lands there. That bucket sorts last, and because the flag is true a reversed order moves it
 * first.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.RotationServiceConnector
import com.obnevio.lightnote.R

internal class OtherUsersGrouper(context: Context, messageUtil: MessageUtil) : NoteGrouper(messageUtil, OtherUsersComparator(context.getString(R.string.other_users)), true) {

    private val otherUsersLabel = context.getString(R.string.other_users)

    override fun keyOf(data: RotationServiceConnector): String? {
        val key: String? = data.senderName()
        if (key.isNullOrBlank()) {
            return otherUsersLabel
        }

        return when {
            (data.senderContactId() == data.senderName()) && (data.senderContactType() != app.note.ContactType.EMAIL) -> otherUsersLabel
            else -> data.senderName()
        }
    }
}
