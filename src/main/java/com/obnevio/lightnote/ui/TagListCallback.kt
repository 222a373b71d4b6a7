/*
 * Listens to tag tree changes. Insertions and removals do nothing, while a range change reloads
 * the node's children through the tag view model into the activity's tag adapter.
 */
package com.obnevio.lightnote.ui

import app.tree.NodeChangeListener
import app.tree.TreeNode
import com.obnevio.lightnote.bean.OriginDataHolder

class TagListCallback(private val activity: UserInfoMainActivity): NodeChangeListener<OriginDataHolder> {
    override fun onNodeInserted(node: TreeNode<OriginDataHolder>?, position: Int) {

    }

    override fun onNodeRemoved(node: TreeNode<OriginDataHolder>?, position: Int) {

    }

    override fun onNodeRangeChanged(node: TreeNode<OriginDataHolder>?, fromPosition: Int, count: Int) {
        UserInfoMainActivity.getTagNoteViewModel(activity).loadNodeChildren(node, UserInfoMainActivity.getTagAdapter(activity))
    }

}
