/*
 * Splits items into two groups, notes under the notes label and every other attachment type under
 * the notebooks label; the comparator puts notes first and notebooks second, and the false flag
 * keeps that order even for reversed orders.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.RotationServiceConnector
import com.obnevio.lightnote.R
import messagetype.MessageAttachmentType

internal class NoteTypeGrouper(context: Context, messageUtil: MessageUtil) : NoteGrouper(messageUtil, NotesNotebooksComparator(context.getString(R.string.notes), context.getString(R.string.notebooks)), false) {

    private val notesLabel = context.getString(R.string.notes)

    private val notebooksLabel = context.getString(R.string.notebooks)

    override fun keyOf(data: RotationServiceConnector): String? {
        return when (data.attachmentType()) {
            MessageAttachmentType.NOTE -> notesLabel
            else -> notebooksLabel
        }
    }

    override fun usesPlainKey(): Boolean = true
}
