/*
 * Shows a one-line dialog for the selected topic's link, prefilled with the event's URL. On OK it
 * hands the trimmed text to the composer as the link and then runs onDone.
 */
package com.obnevio.mindmap.link

import android.app.AlertDialog
import android.widget.EditText
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.note.CeNoteFragment
import com.obnevio.lightnote.R

/**
 * Asks for the selected topic's link address, filled in with its current link, and sets it;
 * onDone runs after a link is set.
 */
class OpenLinkTask(
    private val fragment: CeNoteFragment,
    private val composer: RichTextComposerCe?,
    private val event: OpenNodeLinkEvent?,
    private val onDone: Runnable?
) : Runnable {
    override fun run() {
        // A fragment that is no longer attached has no context, so no dialog is shown.
        val context = fragment.context ?: return
        val input = EditText(context).apply {
            setSingleLine()
            setText(event?.url.orEmpty())
        }
        AlertDialog.Builder(context)
            .setTitle(R.string.mindmap_link_edit)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ ->
                val url = input.text.toString().trim()
                // Input of only spaces, e.g. "  ", trims to empty. The dialog then closes with no
                // link made and onDone not run.
                if (url.isNotEmpty()) {
                    composer?.createLink(url)
                    onDone?.run()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
