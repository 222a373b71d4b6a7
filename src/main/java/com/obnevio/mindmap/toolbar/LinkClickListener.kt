package com.obnevio.mindmap.toolbar

import android.view.View
import com.obnevio.mindmap.link.OpenLinkTask
import com.obnevio.mindmap.link.ShowLinkMenuTask
import com.obnevio.mindmap.nodemenu.NodeClickMenuManager

/** The tool bar's link button: the link menu of a topic that has a link, else a new link. */
class LinkClickListener(private val toolBar: MindMapToolBar) : View.OnClickListener {
    override fun onClick(v: View?) {
        NodeClickMenuManager.dismissShowingNodeMenu()
        val event = toolBar.linkEvent
        if (event?.url.isNullOrEmpty()) {
            OpenLinkTask(toolBar.fragment, toolBar.composer, null, null).run()
        } else {
            ShowLinkMenuTask(toolBar.fragment, toolBar.composer, event).run()
        }
    }
}
