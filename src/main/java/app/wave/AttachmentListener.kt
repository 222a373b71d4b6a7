package app.wave

import com.evernote.note.composer.Attachment

/**
 * Receives an attachment with its hash, when known, and its wave data.
 */
interface AttachmentListener {
    fun onAttachment(hash: String?, attachment: Attachment, wave: List<Double?>?)
}
