package com.evernote.ui.gallery

import android.net.Uri

/**
 * One attachment of the gallery, as its resource row describes it. Loaders fill it on other
 * threads, so readers lock it.
 */
class GalleryNoteItem(val uri: Uri, val linked: Boolean) {
    @Volatile var loading = true
    var hash: String? = null
    var fileName: String? = null
    var mimeType: String? = null
    var filePath: String? = null
    var dateTaken = 0L
    var latitude = 0.0
    var longitude = 0.0

    /** Pictures and PDFs can be marked up. */
    val skitchEnabled: Boolean
        get() = mimeType?.startsWith("image/") == true || mimeType == "application/pdf"

    val isImage: Boolean
        get() = mimeType?.startsWith("image/") == true
}
