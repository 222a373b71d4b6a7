/*
 * Immutable state holding the attachment senders and whether the show-all button appears. default
 * returns one shared instance that has no senders and hides the button.
 */
package messaging.filter

import com.evernote.messaging.notesoverview.AttachmentSender

data class SharedWithMeFilterState constructor(val attachmentSenders: List<AttachmentSender>, val showShowAllButton: Boolean) {
    companion object {
        private val DEFAULT: SharedWithMeFilterState = SharedWithMeFilterState(emptyList(), false)

        val default: SharedWithMeFilterState
            get() = DEFAULT
    }
}
