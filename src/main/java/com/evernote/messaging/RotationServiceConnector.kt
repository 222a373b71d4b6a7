package com.evernote.messaging

import app.note.ContactType
import messagetype.MessageAttachmentType

/**
 * A note or notebook that someone shared with the account in a chat: what it is, where it lives,
 * when it was shared and by whom.
 */
class RotationServiceConnector(
    val guid: String,
    val title: String?,
    private val type: MessageAttachmentType,
    private val sharedAt: Long,
    val senderId: Int,
    private val sender: String?,
    private val contactId: String?,
    private val contactType: ContactType?,
    val messageThreadId: Long,
    val noteStoreUrl: String?,
    val shardId: String?
) {
    fun attachmentType(): MessageAttachmentType = type

    fun sharedDate(): Long = sharedAt

    fun senderName(): String? = sender

    fun senderContactId(): String? = contactId

    fun senderContactType(): ContactType? = contactType
}
