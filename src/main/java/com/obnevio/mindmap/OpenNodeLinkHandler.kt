/*
 * Routes a node link event. In rich text mode, a ShowLinkMenuTask is posted to the UI thread to
 * show the link menu. Otherwise, MindMapLinkManager opens the link directly on the calling thread.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.obnevio.mindmap.link.MindMapLinkManager
import com.obnevio.mindmap.link.ShowLinkMenuTask

class OpenNodeLinkHandler(private val fragment: MindMapFragment) : (OpenNodeLinkEvent) -> Unit {
    override fun invoke(event: OpenNodeLinkEvent) {
        if (fragment.isRichTextMode) {
            //富文本的特殊处理
            val composer = fragment.composer
            fragment.requireActivity().runOnUiThread(ShowLinkMenuTask(fragment, composer, event))
        } else {
            MindMapLinkManager.openLink(fragment, event, fragment.composer)
        }

    }
}
