/*
 * Builds a new Attachment from an existing one and either adds it to the note or swaps it in for
 * replacedAttachment. A fresh add gets a numbered file name not yet used in the composer and
 * chains fragment.addAttachment with AttachmentUploadCallback. A replacement keeps the old name
 * and posts AttachmentInsertRunnable to fragment.mHandler. Both follow-ups read fragment and the
 * replaced fields back from this object.
 */
package com.evernote.ui

import android.net.Uri
import android.view.Gravity
import android.widget.Toast
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.util.FileNameUtils
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import java.io.IOException
import io.reactivex.android.schedulers.AndroidSchedulers

internal class AddAttachmentRunnable(val fragment: NewNoteFragment<*>,
                                     private val attachment: Attachment,
                                     val replacedAttachment: Attachment?,
                                     private val resource: DraftResource?,
                                     private val uri: Uri?,
                                     private val length: Long,
                                     val replacedLength: Long
) : Runnable {
    override fun run() {
        var filename = attachment.mFileName
        // The do-while always appends a number starting at 1: "photo.jpg" tries "photo 1.jpg",
        // then "photo 2.jpg" if that is taken. With no extension the whole name is the base.
        if (replacedAttachment == null) {
            val extension = FileNameUtils.getExtension(filename)
            val suffix = if (extension == null) "" else ".$extension"
            val base = filename.substring(0, filename.length - suffix.length)
            var i = 1
            do {
                filename = "$base ${i++}$suffix"
            } while (fragment.composer
                    .findAttachmentByFileName(filename) != null
            ) // Generate filename that doesn't conflict
        }
        try {

            val newAttachment = if (resource == null) {
                Attachment(
                    fragment
                        .appContext,
                    uri, 0, filename, attachment.mMime, length, null, null
                )
            } else {
                Attachment(
                    fragment
                        .appContext,
                    resource, 0, filename, attachment.mMime, length, null
                )
            }

            // observeOn delivers the add's completion on the main thread, so
            // AttachmentUploadCallback is subscribed there after the add finishes.
            if (replacedAttachment == null) {
                fragment.addAttachment(newAttachment).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).andThen(AttachmentUploadCallback(
                    this, newAttachment
                )).subscribe()
            } else {
                fragment.mHandler.post(AttachmentInsertRunnable(this, newAttachment))
            }
        } catch (e: IOException) {
            // A failed constructor leaves the note unchanged; only the log entry and a generic
            // toast follow.
            NewNoteFragment.LOG.logError("Failed to create attachment", e)
            ToastUtils.showToastWithGravity(R.string.unknown_error, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
        }
    }

}
