/*
 * Serves as the follow-up source after a new attachment is added. On subscription it counts the
 * attachment's size, notifies the fragment and completes at once.
 */
package com.evernote.ui

import com.evernote.note.composer.Attachment
import io.reactivex.CompletableSource
import io.reactivex.CompletableObserver

internal class AttachmentUploadCallback(private val add: AddAttachmentRunnable,
                                        private val attachment: Attachment
) : CompletableSource {
    override fun subscribe(observer: CompletableObserver) {
        add.fragment.addAttachmentSize(attachment.mMime, attachment.mLength)
        add.fragment.onAttachmentsChanged()
        observer.onComplete()
    }

}
