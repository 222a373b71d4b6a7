/*
 * A Runnable that replaces the open link menu with a new LinkClickMenu for the given event.
 * Because it builds and shows a Dialog, it has to run on the main thread, and any failure is only
 * logged.
 */
package com.obnevio.mindmap.link

import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.note.CeNoteFragment
import dispatch.MainThreadDispatcher

class ShowLinkMenuTask(
    private val fragment: CeNoteFragment,
    private val composer: RichTextComposerCe?,
    private val event: OpenNodeLinkEvent?
) : Runnable {
    override fun run() {
        runCatching {
            MainThreadDispatcher.post(MindMapLinkManager.DismissLinkMenuTask)
            // Returns without creating a menu when the fragment has no context; the dismissal
            // above has already been posted.
            if (fragment.context == null) {
                return
            }

            // The menu is registered before it is shown, so DismissLinkMenuTask can find it later.
            MindMapLinkManager.LinkClickMenu(fragment, composer).let {
                MindMapLinkManager.setLinkMenu(it)
                MindMapLinkManager.getLinkMenu()?.apply {
                    this.setEvent(event)
                    show()
                }
            }
        }.onFailure {
            log(it, "showLinkClickMenu error")
        }
    }
}
