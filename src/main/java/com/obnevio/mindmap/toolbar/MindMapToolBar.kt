/*
 * Wires the mind map editing toolbar under rootView: each image button is looked up once, and most
 * send a CeCommand to the composer when tapped. Buttons are stored in toolViews under the flag
 * names that applyState reads, and rootView itself is stored under "hidden". applyState takes a
 * map of those flags and dims and disables the buttons whose flag is false. It also shows or hides
 * the whole bar through the "hidden" entry. updateMode picks which button pairs fit the mode and
 * hides the bar until the next applyState. linkEvent holds the latest event, whether it comes from
 * applyState or from LinkEventSetter.
 */
package com.obnevio.mindmap.toolbar

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleObserver
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.javascript.CeCommand
import com.obnevio.lightnote.R
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.MindMapMode
import com.obnevio.mindmap.nodemenu.NodeClickMenuManager
import guide.GuideManager
import org.jetbrains.anko.sdk27.coroutines.onClick

class MindMapToolBar(private val rootView: View, internal val composer: RichTextComposerCe, internal val fragment: MindMapFragment): LifecycleObserver {

    // Cache of views looked up by id, created on first access
    private var viewCache: HashMap<Int, View>? = null
        get() {
            // Allocates the map on first read, so callers see a non-null map in practice.
            if (field == null) field = HashMap()
            return field
        }

    /**
     * Set by LinkEventSetter and applyState, and reset to null by clearLinkEvent.
     */
    internal var linkEvent: OpenNodeLinkEvent? = null
    /**
     * Keys must match the keys of the flag map passed to applyState, or that button is always
     * treated as false.
     */
    private val toolViews = HashMap<String, View>()

    init {
        // rootView is not an image view, so applyState's else branch handles it: a true "hidden"
        // flag hides the whole bar.
        toolViews["hidden"] = rootView
        (findViewCached(R.id.increase_indent) as AppCompatImageView).let {
            bindCommand(it, CeCommand.Command.MIND_MAP_INCREASEINDENT)
            toolViews["canIncreaseIndent"] = it
        }
        (findViewCached(R.id.decrease_indent) as AppCompatImageView).let {
            bindCommand(it, CeCommand.Command.MIND_MAP_DESCREASEINDENT)
            toolViews["canDecreaseIndent"] = it
        }
        (findViewCached(R.id.sibling) as AppCompatImageView).let {
            bindCommand(it, CeCommand.Command.MIND_MAP_ADD_SIBLING)
            toolViews["canAddSibling"] = it
        }
        (findViewCached(R.id.child) as AppCompatImageView).let {
            bindCommand(it, CeCommand.Command.MIND_MAP_ADD_CHILD)
            toolViews["canAddChild"] = it
        }
        (findViewCached(R.id.link) as AppCompatImageView).let {
            // The link button gets no command here; its click listener is attached at the end of
            // init.
            toolViews["canEditLink"] = it
        }
        (findViewCached(R.id.undo) as AppCompatImageView).let {
            bindCommand(it, CeCommand.Command.MIND_MAP_UNDO)
            toolViews["undo"] = it
        }
        (findViewCached(R.id.redo) as AppCompatImageView).let {
            bindCommand(it, CeCommand.Command.MIND_MAP_REDO)
            toolViews["redo"] = it
        }

        (findViewCached(R.id.delete) as AppCompatImageView).let {
            bindCommand(it, CeCommand.Command.MIND_MAP_DELETE_NODE)
            toolViews["canDeleteNode"] = it
        }

        (findViewCached(R.id.link) as AppCompatImageView).let {
            it.setOnClickListener(LinkClickListener(this))
        }
    }

    /**
     * Defaults to mind map mode until updateMode runs; applyState reads it to choose the guide
     * key.
     */
    private var mode: MindMapMode = MindMapMode.MINDMAP

    private fun bindCommand(view: AppCompatImageView, cmd: CeCommand.Command) {
        // Dismisses any open node menu before forwarding the command, so the menu does not stay
        // over the edited node.
        view.onClick {
            NodeClickMenuManager.dismissShowingNodeMenu()
            composer.sendCommand(CeCommand.Request(cmd))
        }
    }

    /**
     * Checks the cache first and falls back to findViewById. Only non-null results are cached, so
     * a missing id is searched again on every call.
     */
    fun findViewCached(@IdRes id: Int): View? {

        var target: View? = null

        viewCache.let {
            target = it?.get(id)

            if (target == null) {
                target = rootView.findViewById<View>(id)
                if (target != null) {
                    it?.put(id, target!!)
                }
            }
        }

        return target
    }

    fun clearLinkEvent() {
        linkEvent = null
    }

    /**
     * Outline mode shows the two indent buttons, and mind map mode shows the sibling and child
     * buttons. Any other mode hides all four. The bar stays hidden until applyState receives a
     * false or absent "hidden" flag.
     */
    fun updateMode(brand: MindMapMode) {
        mode = brand
        ((findViewCached(R.id.decrease_indent) as AppCompatImageView) to
        (findViewCached(R.id.increase_indent) as AppCompatImageView)).toList().forEach {
            it.visibility = if (brand == MindMapMode.OUTLINE) View.VISIBLE else View.GONE
        }

        ((findViewCached(R.id.sibling) as AppCompatImageView) to
        (findViewCached(R.id.child) as AppCompatImageView)).toList().forEach {
            it.visibility = if (brand == MindMapMode.MINDMAP) View.VISIBLE else View.GONE
        }
        rootView.visibility = View.GONE
    }

    /**
     * A null map counts as all false: every button is dimmed to 0.3 and disabled, and the bar is
     * shown. For example, {"undo": true} leaves undo at full alpha and enabled, dims the rest, and
     * shows the bar.
     */
    fun applyState(state: Pair<OpenNodeLinkEvent, Map<String, Boolean>?>) {
        linkEvent = state.first

        toolViews.forEach { (id, target) ->
            when (target) {
                is AppCompatImageView -> {
                    val can = state.second?.get(id) ?: false
                    target.alpha = if (can)
                        1f
                    else
                        0.3f

                    target.isEnabled = can
                }
                else -> {
                    target.visibility = if (state.second?.get(id) ?: false) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }

                    // Each time the bar becomes visible, a guide anchored on ll_mode_menu is
                    // requested, but only when the context is an Activity.
                    if (target.visibility == View.VISIBLE) {
                        (rootView.context as? Activity)?.let { activity ->
                            GuideManager.showGuide(activity.findViewById<LinearLayout>(R.id.ll_mode_menu),
                                activity,
                                if (mode == MindMapMode.MINDMAP) "guide_add_node" else "guide_adjust_indent",
                                null)

                        }

                    }

                }
            }
        }
    }
}
