/*
 * Finishes a replacement on the handler thread. If the composer swaps the attachment in, the size
 * totals move from the old attachment to the new one and the fragment is notified.
 */
package com.evernote.ui

import com.evernote.note.composer.Attachment

internal class AttachmentInsertRunnable(private val add: AddAttachmentRunnable,
                                        private val attachment: Attachment
) : Runnable {
    override fun run() {
        // This calls the standard-library run scope function, not this run().
        run {
            if (add.fragment.composer
                    .replaceAttachment(
                        add.replacedAttachment,
                        attachment
                    )
            ) {
                add.fragment.addAttachmentSize(attachment.mMime, attachment.mLength)
                add.fragment.removeAttachmentSize(add.replacedAttachment!!.mMime, add.replacedLength)
                add.fragment.onAttachmentsChanged()

            }
        }

    }
}
