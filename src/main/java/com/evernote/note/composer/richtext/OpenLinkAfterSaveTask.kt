package com.evernote.note.composer.richtext

import android.net.Uri

/**
 * Follows a note link once the note being edited has been saved.
 */
class OpenLinkAfterSaveTask(private val composer: RichTextComposerCe, private val uri: Uri) : Runnable {
    override fun run() {
        composer.fragment.openNoteLink(uri)
    }
}
