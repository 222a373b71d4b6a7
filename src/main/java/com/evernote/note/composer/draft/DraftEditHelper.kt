package com.evernote.note.composer.draft

import com.evernote.clipper.ClipIllustrationUtils
import java.security.MessageDigest

/** Names of the files a note draft keeps. */
object DraftEditHelper {
    /** A file name for a URL: the hex digest of its text. */
    @JvmStatic
    fun urlToKey(url: String, digest: MessageDigest): String {
        digest.reset()
        return ClipIllustrationUtils.toHex(digest.digest(url.toByteArray()))
    }
}
