/*
 * Runs when the rich-text composer finishes loading an existing note. It hands the note, content
 * and extras held by ExistingNoteInitRunnable to the fragment and may then show a dialog.
 */
package com.evernote.ui

import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.util.ErrorReporter
import notes.NoteChecks

internal class ExistingNoteInitCallback(private val init: ExistingNoteInitRunnable) :
    RichTextComposer.CompletionCallback {
    override fun onComplete() {
        try {
            val fragment = init.fragment
            fragment.onExistingNoteLoaded(init.note, init.content, init.extras)

            if (fragment.limitCheckEnabled) {
                // Dialog 3409 appears only if getEditTime() is at least getNoteLimit() and the
                // note's guid is not exempt.
                if (fragment.getEditTime() >= fragment.getAccount()
                        .info
                        .getNoteLimit() &&
                    !NoteChecks.isExempt(
                        fragment.getNoteGuid()
                    )
                ) {
                    fragment
                        .betterShowDialog(3409)
                }
            }
        } catch (ex: Exception) {
            // Exceptions are logged and reported here, never rethrown to the composer.
            NewNoteFragment.LOG.logError("initExistingNote()", ex)

            ErrorReporter.report(ex)
        }
    }
}
