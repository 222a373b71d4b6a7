/*
 * Reacts to taps on the sidebar tag tree. A click tracks the event, selects the node in the tag
 * adapter and filters the feed by the node's full tag path. A long click tracks the event and
 * opens the tag menu popup. Both handlers report top tags when an ancestor of the node is
 * selected, and all tags otherwise.
 */
package com.obnevio.lightnote.ui

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.evernote.android.room.entity.BelvoRo
import com.obnevio.lightnote.bean.NoteFilterType
import com.obnevio.lightnote.bean.OriginDataHolder
import com.obnevio.lightnote.dialog.TagMoreMenuPopup
import com.obnevio.lightnote.util.LightNoteTracker
import app.tree.NodeClickListener
import app.tree.TreeNode

class SideBarTagClickListener(private val fragment: UserInfoFragment) : NodeClickListener<OriginDataHolder> {
    override fun onNodeClick(v: View, node: TreeNode<OriginDataHolder>, pos: Int) {
        // 全部标签与置顶标签分别埋点
        if (!node.isAncestorSelected) {
            // The label carries the node depth, so a node at depth 2 gives tag_level2.
            LightNoteTracker.track {
                category = "menu"
                action = "click_all_tags"
                label = java.lang.String.format("tag_level%d", node.depth)
                type = "click"
            }
        } else {
            LightNoteTracker.track {
                category = "menu"
                action = "click_top_tags"
                label = java.lang.String.format("tag_level%d", node.depth)
                type = "click"
            }
        }
        // The node is marked as selected in the tag adapter before the feed filter changes.
        UserInfoFragment.getTagAdapter(fragment).selectTag(node)
        // 由根到当前节点拼出 "#父标签/子标签/" 形式的路径
        val sb: StringBuilder = StringBuilder()
        // The loop walks up through the parents and puts each tag name plus a slash in front, so
        // tag A with child B gives A/B/ and then #A/B/; a node without BelvoRo data adds null/.
        var parent: TreeNode<OriginDataHolder>? = node
        while (parent != null) {
            sb.insert(0, (parent.data?.getOriginData<BelvoRo>())?.tagName + "/")
            parent = parent.parent
        }
        sb.insert(0, "#")
        // The built path goes to the fragment as the parameter of the FILTER_NOTE filter.
        UserInfoFragment.selectSideBarItem(fragment, NoteFilterType.FILTER_NOTE, sb.toString())
    }

    override fun onNodeLongClick(v: View, node: TreeNode<OriginDataHolder>, pos: Int) {
        // For the menu, the label tells only all_tags from top_tags; the depth is not reported.
        if (!node.isAncestorSelected) {
            LightNoteTracker.track {
                category = "menu"
                action = "click_tag_menu"
                label = "all_tags"
                type = "click"
            }
        } else {
            LightNoteTracker.track {
                category = "menu"
                action = "click_tag_menu"
                label = "top_tags"
                type = "click"
            }
        }
        // The event is tracked even when there is no host activity, and only the popup is skipped
        // then.
        val activity: FragmentActivity = fragment.hostActivity ?: return
        TagMoreMenuPopup.show(activity, node, BelvoRoActionListener(fragment, node, activity), v)
    }
}
