/*
 * Holds recipients split into those resolved by user ID and unresolved ones.
 */
package com.evernote.ui.helper

data class GetRecipientsOfNoteResult(
    val recipientsResolvedByUserId: Map<Int, NoteListCache.NotebookRecipient>,
    val unresolvedRecipients: Map<Long, NoteListCache.NotebookRecipient>)
