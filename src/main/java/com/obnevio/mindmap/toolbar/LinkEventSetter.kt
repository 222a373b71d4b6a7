/*
 * Records each OpenNodeLinkEvent it receives as the toolbar's current link event, replacing the
 * previous one.
 */
package com.obnevio.mindmap.toolbar

import com.evernote.android.ce.event.OpenNodeLinkEvent

class LinkEventSetter(val toolBar: MindMapToolBar): (OpenNodeLinkEvent) -> Unit {
    override fun invoke(p1: OpenNodeLinkEvent) {
        toolBar.linkEvent = p1
    }
}
