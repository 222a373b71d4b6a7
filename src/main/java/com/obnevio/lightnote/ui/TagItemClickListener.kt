/*
 * Handles taps on tag tree nodes. A click tracks the node depth and whether an ancestor is
 * selected, then builds a "#" tag path from the root down to the node and filters notes by it. A
 * long click tracks the menu opening and shows TagMoreMenuPopup with a TagRenameListener for the
 * node.
 */
package com.obnevio.lightnote.ui

import android.view.View
import app.tree.NodeClickListener
import app.tree.TreeNode
import com.evernote.android.room.entity.BelvoRo
import com.obnevio.lightnote.bean.NoteFilterType
import com.obnevio.lightnote.bean.OriginDataHolder
import com.obnevio.lightnote.dialog.TagMoreMenuPopup
import com.obnevio.lightnote.util.LightNoteTracker

class TagItemClickListener(private val activity: UserInfoMainActivity): NodeClickListener<OriginDataHolder> {
    override fun onNodeClick(view: View?, data: TreeNode<OriginDataHolder>, position: Int) {
        if (!data.isAncestorSelected) {
            LightNoteTracker.track {
                "menu" id "click_all_tags"
                // The node depth fills the label, so depth 2 gives "tag_level2".
                label = "tag_level%d".format(data.depth)
                action = "click"
            }
        } else {
            LightNoteTracker.track {
                "menu" id "click_top_tags"
                label = "tag_level%d".format(data.depth)
                action = "click"
            }
        }
        // Build the full tag path, from the root down to the clicked node
        val sb = StringBuilder()
        var currentNode: TreeNode<OriginDataHolder>? = data
        // Each step prefixes the current node's name, so clicking "plans" under a parentless
        // "work" gives "work/plans/" and then "#work/plans/"; a node without tag data contributes
        // "null/".
        while (currentNode != null) {
            val tagEntity = currentNode.data?.originData as BelvoRo?
            sb.insert(0, "${tagEntity?.tagName}/")
            currentNode = currentNode.parent
        }
        sb.insert(0, "#")
        UserInfoMainActivity.showFilterNote(activity, NoteFilterType.FILTER_NOTE, sb.toString())
    }

    override fun onNodeLongClick(
            view: View,
            data: TreeNode<OriginDataHolder>,
            position: Int
    ) {
        // The two branches differ only in the label, all_tags or top_tags.
        if (!data.isAncestorSelected) {
            LightNoteTracker.track {
                "menu" id "click_tag_menu"
                label = "all_tags"
                action = "click"
            }
        } else {
            LightNoteTracker.track {
                "menu" id "click_tag_menu"
                label = "top_tags"
                action = "click"
            }
        }
        val listener = TagRenameListener(activity, data)
        TagMoreMenuPopup.show(
                activity,
                data,
                listener,
                view
        )
    }
}
