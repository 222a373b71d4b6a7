/*
 * Opens the node popup menu over a tapped node. The script's coordinates are multiplied by the web
 * view scale to get view pixels; for example, left 100 at scale 2.0 gives 200. The fragment's view
 * layer is made visible while the menu is open, and the dismiss listener hides it again.
 */
package com.obnevio.mindmap

import android.widget.PopupWindow
import com.evernote.util.Global
import com.obnevio.mindmap.nodemenu.NodeClickMenuManager
import logging.Logger
import android.util.Log

class NodeMenuRunnable(
        private val fragment: MindMapFragment,
        private val x: Double?,
        private val y: Double?,
        private val width: Double?,
        private val canCut: Boolean?
) : Runnable {

    override fun run() {
        val top = y
        val left = x
        val nodeWidth = width
        // If x, y or width is null, nothing is shown. canCut is passed on even when it is null.
        if (left != null && top != null && nodeWidth != null) {
            // The runnable returns quietly if the composer or its web view is gone by the time it
            // runs.
            val richTextComposer = fragment.composer ?: return
            val fullScreenWebView = richTextComposer.webView ?: return
            val msg = "click node: left-${left};top-${top}"
            // The tap position is logged only in non-public builds, and only when INFO logging is
            // enabled.
            if (!Global.features().isPublicBuild()) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "mind map log :$msg")
                }
            }
            NodeClickMenuManager.showNodeClickMenu(fullScreenWebView, fragment.composer,
                    left * fullScreenWebView.scale, top * fullScreenWebView.scale, nodeWidth * fullScreenWebView.scale, canCut, PopupWindow.OnDismissListener {
                        fragment.setViewLayerVisible(false)
                    })
            // The layer is shown after the menu opens and is hidden again by the dismiss listener
            // above.
            fragment.setViewLayerVisible(true)
        }
    }
}
