package com.evernote.note.composer.richtext

/**
 * Hands the note editor's composer what it needs from the account: service endpoints, the page's
 * message writer and the editor manager.
 */
interface RichTextComposerComponent {
    fun injectRichTextComposer(richTextComposer: RichTextComposerCe)
}
