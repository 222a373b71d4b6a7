/*
 * Turns a tap on a node menu item into an editor command, sends it, flushes analytics and posts
 * dismissal of the popup.
 */
package com.obnevio.mindmap.nodemenu

import android.view.View
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.javascript.CeCommand
import com.obnevio.lightnote.R
import dispatch.MainThreadDispatcher
import com.evernote.client.tracker.AnalyticsTracker

class NodeMenuClickListener(private val composer: RichTextComposerCe?) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any id other than copy, cut or paste, including unknown ones, falls back to the edit
        // command.
        val command = when (v.id) {
            R.id.tv_copy -> CeCommand.Command.MIND_MAP_COPY_NODE
            R.id.tv_cut -> CeCommand.Command.MIND_MAP_CUT_NODE
            R.id.tv_paste -> CeCommand.Command.MIND_MAP_PASTE_NODE
            else -> CeCommand.Command.MIND_MAP_EDIT_NODE
        }
        log("showNodeClickPopupMenu click $command")
        composer?.sendCommand(CeCommand.Request(command))
        AnalyticsTracker.flush()
        // Posted, so the popup closes after this handler returns; the command is already sent even
        // when composer was null and nothing went out.
        MainThreadDispatcher.post(NodeClickMenuManager.DismissNodeMenuTask)
    }
}
