/*
 * Maps the script's paywall event type to a paywall screen for the current note, shown through the
 * parent fragment manager: "nodeLimit" gives NODE_OVER and "outlineMode" gives OUTLINE_MODE.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.MindMapPayWallEvent
import com.obnevio.mindmap.paywall.MindMapPayWall

class PayWallEventHandler(private val fragment: MindMapFragment) : (MindMapPayWallEvent) -> Unit {
    override fun invoke(payWallEvent: MindMapPayWallEvent) {
        // The match is exact and case-sensitive, and any other type is ignored.
        when (payWallEvent.type) {
            "nodeLimit" -> MindMapPayWall.show(
                    fragment.parentFragmentManager,
                    MindMapPayWall.Type.NODE_OVER,
                    fragment.getNoteGuid())
            "outlineMode" -> MindMapPayWall.show(
                    fragment.parentFragmentManager,
                    MindMapPayWall.Type.OUTLINE_MODE,
                    fragment.getNoteGuid())
        }
    }

}
