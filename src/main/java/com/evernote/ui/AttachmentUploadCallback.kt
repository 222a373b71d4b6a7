package com.evernote.ui

import com.evernote.note.composer.Attachment
import vj.e_2
import vj.c_2

internal class AttachmentUploadCallback(private val add: AddAttachmentRunnable,
                                        private val attachment: Attachment
) : e_2 {
    /**
     * The size is added and the change reported before the observer completes.
     */
    override fun c(observer: c_2) {
        add.fragment.addAttachmentSize(attachment.mMime, attachment.mLength)
        add.fragment.onAttachmentsChanged()
        observer.onComplete()
    }

}
