/*
 * Shows a copy/cut/paste popup over a tapped mind map node and keeps it in place while the note
 * scrolls. showNodeClickMenu first closes any open popup, then inflates, positions and shows a new
 * one, storing the PopupWindow and its screen position in shared fields.
 * updateNodeClickMenuWhenScroll shifts the popup by scroll offsets, and DismissNodeMenuTask clears
 * all three fields. Menu items send their commands through NodeMenuClickListener. Both log helpers
 * write only in non-release builds.
 */
package com.obnevio.mindmap.nodemenu

import com.evernote.util.Global
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.children
import com.evernote.Evernote
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.obnevio.lightnote.R
import dispatch.MainThreadDispatcher
import logging.Logger
import org.jetbrains.anko.runOnUiThread
import app.util.AppUtils2
import kotlin.math.roundToInt
import android.util.Log

object NodeClickMenuManager {
    /**
     * menuX and menuY hold the shown popup's screen position in px, and all three fields are
     * cleared together on dismissal.
     */
    private var popupWindow: PopupWindow? = null
    private var menuX: Int? = null
    private var menuY: Int? = null

    fun showNodeClickMenu(
        view: View,
        editor: RichTextComposerCe?,
        nodeX: Double,
        nodeY: Double,
        nodeWidth: Double,
        canCut: Boolean?,
        onDismissListener: PopupWindow.OnDismissListener?
    ) {
        // Anko's runOnUiThread on Context; a null context skips everything.
        view.context?.runOnUiThread {
            runCatching {
                // Run inline, not posted, so the old popup is closed before popupWindow is
                // replaced.
                DismissNodeMenuTask.run()

                // Node coordinates are relative to the view; the view's screen position is added
                // to place the popup on screen.
                val location = IntArray(2).apply {
                    view.getLocationOnScreen(this)
                }
                showNodeClickPopupMenu(
                    view,
                    editor,
                    nodeX,
                    location[0],
                    nodeY,
                    location[1],
                    nodeWidth,
                    canCut
                )
                // The listener is attached after showing and applies only to the new popup.
                popupWindow?.setOnDismissListener(onDismissListener)
            }.onFailure {
                log(it, "showNodeClickMenu error")
            }
        }
    }

    fun dismissShowingNodeMenu() {
        MainThreadDispatcher.post(DismissNodeMenuTask)
    }

    object DismissNodeMenuTask : Runnable {
        override fun run() {
            runCatching {
                if (popupWindow?.isShowing == true) {
                    popupWindow?.dismiss()
                    popupWindow = null
                    menuX = null
                    menuY = null
                }
            }.onFailure {
                popupWindow = null
                menuX = null
                menuY = null
                log(it, "dismissShowingNodeMenu error")
            }
        }
    }

    private fun showNodeClickPopupMenu(
        view: View,
        composer: RichTextComposerCe?,
        nodeX: Double,
        currentScreenX: Int,
        nodeY: Double,
        currentScreenY: Int,
        width: Double,
        canCut: Boolean?
    ) {
        val nodeClickMenuView = LayoutInflater.from(view.context)
            .inflate(R.layout.menu_mind_map_node_click, null)
        val cutItem = nodeClickMenuView.findViewById<View>(R.id.tv_cut)
        // Both null and false hide the cut item.
        cutItem.visibility = canCut.let { if (it == true) View.VISIBLE else View.GONE }

        // measure(0, 0) passes UNSPECIFIED specs, so the measured size is the menu's natural
        // wrap-content size.
        nodeClickMenuView.measure(0, 0)
        // Center the menu above the node, clamped to the view's left/top edge
        val left = ((
            nodeX
                - nodeClickMenuView.measuredWidth / 2
                + width / 2.0
            ).let { temp ->
            if (temp < 0) {
                // Example: nodeX=100, node width=60, menu width=200 gives 100-100+30=30, so the
                // menu is centred over the node; nodeX=10 gives -60, which is clamped to 0, the
                // view's left edge.
                0.0
            } else {
                temp
            }
        } + currentScreenX).roundToInt()
        val top = ((
            nodeY
                - (AppUtils2.dpToPx(view.context, 5) + nodeClickMenuView.measuredHeight)
            ).let { temp ->
            if (temp < 0) {
                // The menu bottom sits 5dp above the node top; for example, nodeY=40 with a 120px
                // menu and a 5dp value of 15px gives -95, clamped to 0, so the menu then overlaps
                // the node.
                0.0
            } else {
                temp
            }
        } + currentScreenY).roundToInt()
        (nodeClickMenuView as? LinearLayout)?.let {
            // Only direct TextView children get a click listener, and each one gets its own
            // listener.
            it.children.filter { subView ->
                subView is TextView
            }.forEach { subView ->
                (subView as TextView).setOnClickListener(NodeMenuClickListener(composer))
            }
        }
        log("showNodeClickPopupMenu: x-${view.x} ;y-${view.y}; showingX-$left;showingY-$top")
        popupWindow = PopupWindow(
            nodeClickMenuView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Stored so scroll updates can shift the popup from its last position.
        menuX = left
        menuY = top
        popupWindow?.showAtLocation(view, Gravity.NO_GRAVITY, left, top)
    }

    /**
     * offsetY is a delta applied cumulatively; for example, menuY=500 with offsets 20 and then 30
     * gives 480 and then 450, with no clamping.
     */
    fun updateNodeClickMenuWhenScroll(offsetY: Int) {
        log("updateNodeClickMenuWhenScroll :  isShowing:${popupWindow?.isShowing} offsetY-$offsetY")
        if (popupWindow?.isShowing == true && menuX != null && menuY != null) {
            log("updateNodeClickMenuWhenScroll :  x-$menuX y-$menuY offsetY-$offsetY")
            // The popup keeps its current width and height; only its position changes.
            popupWindow?.update(menuX!!, menuY!! - offsetY, popupWindow!!.width, popupWindow!!.height)
            menuY = menuY!! - offsetY
        }
    }
}

/**
 * Info-level logging without a throwable, only in non-release builds.
 */
internal fun log(msg: String) {
    if (!Global.features().isReleaseBuild()) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "mind map log :$msg")
        }
    }
}

internal fun log(e: Throwable, msg: String) {
    if (!Global.features().isReleaseBuild()) {
        if (Logger.isLoggable(Log.WARN, null)) {
            Logger.log(Log.WARN, null, e, "mind map log :$msg")
        }
    }
}
