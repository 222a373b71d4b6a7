package app.wave

import com.evernote.note.composer.Attachment

/**
 * Receives an attachment with its type string and a list of numbers.
 */
interface AttachmentListener {
    fun onAttachment(attachmentType: String, attachment: Attachment, list: List<Double>)
}
