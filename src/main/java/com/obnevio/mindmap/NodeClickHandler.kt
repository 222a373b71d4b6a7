/*
 * Forwards a node tap's position, width and cut flag to a NodeMenuRunnable posted to the
 * activity's UI thread.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.NodeClickEvent

class NodeClickHandler(private val fragment: MindMapFragment) : Function1<NodeClickEvent, Unit> {
    override fun invoke(event: NodeClickEvent) {
        fragment.requireActivity().runOnUiThread(NodeMenuRunnable(fragment, event.x, event.y, event.width, event.canCut))
    }

}
