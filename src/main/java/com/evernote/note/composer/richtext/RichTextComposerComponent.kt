package com.evernote.note.composer.richtext

/**
 * Injects the rich-text editor's dependencies; part of each account's component.
 */
interface RichTextComposerComponent {
    fun inject(composer: RichTextComposerCe)
}
