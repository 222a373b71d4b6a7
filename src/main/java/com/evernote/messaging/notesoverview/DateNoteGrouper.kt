/*
 * Buckets items by the month of their shared date: keyOf gives the timestamp as text, and groupKey
 * parses it back and formats it as year and month, so one month's items share a group.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.MessageUtil
import com.evernote.messaging.RotationServiceConnector
import java.text.SimpleDateFormat
import java.util.Locale

internal class DateNoteGrouper(messageUtil: MessageUtil) : NoteGrouper(messageUtil, DefaultComparator.INSTANCE, true) {

    private val dateFormat = SimpleDateFormat("yyyy年MM月 ", Locale.getDefault())

    override fun keyOf(data: RotationServiceConnector): String? {
        return data.sharedDate().toString()
    }

    override fun groupKey(item: RotationServiceConnector, key: String): String? {
        return dateFormat.format(key.toLong())
    }
}
