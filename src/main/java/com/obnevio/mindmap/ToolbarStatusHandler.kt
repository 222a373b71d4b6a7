/*
 * When the script reports that the toolbar is hidden, closes any open node menu and link menu.
 * Otherwise the menus are left as they are.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.obnevio.mindmap.link.MindMapLinkManager
import com.obnevio.mindmap.nodemenu.NodeClickMenuManager
import java.util.Objects

class ToolbarStatusHandler(private val fragment: MindMapFragment) : (MindMapToolbarStatusEvent) -> Unit {
    override fun invoke(event: MindMapToolbarStatusEvent) {
        // A null hidden flag fails this test, so it is treated as not hidden.
        if (event.hidden == true) {
            //关闭多选单
            NodeClickMenuManager.dismissShowingNodeMenu()
            MindMapLinkManager.dismissLinkMenu()
        }
        // This throws NullPointerException if the fragment's viewModel is null.
        Objects.requireNonNull(fragment.viewModel)
    }

}
