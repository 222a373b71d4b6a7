/*
 * Holds one sender's user id, optional photo URL and contact name, and last send time.
 */
package com.evernote.messaging.notesoverview

data class AttachmentSender(val userId: Int, val photoUrl: String?, val contactName: String?, val lastSendDate: Long)
