/*
 * Reloads tag children in the user info fragment: whenever a node's child range changes, the
 * fragment's tag view model loads that node's children into the fragment's tag adapter. Insertions
 * and removals are ignored.
 */
package com.obnevio.lightnote.ui

import com.obnevio.lightnote.bean.OriginDataHolder
import app.tree.NodeChangeListener
import app.tree.TreeNode

class TagSelectionListener(private val userInfoFragment: UserInfoFragment): NodeChangeListener<OriginDataHolder> {
    override fun onNodeRangeChanged(
        node: TreeNode<OriginDataHolder>,
        rangeStart: Int,
        rangeCount: Int
    ) {
        val tagViewModel = userInfoFragment.tagViewModel
        tagViewModel.loadNodeChildren(
            node, UserInfoFragment.getTagAdapter(userInfoFragment)
        )
    }

    override fun onNodeInserted(node: TreeNode<OriginDataHolder>, childIndex: Int) {

    }

    override fun onNodeRemoved(parent: TreeNode<OriginDataHolder>, childIndex: Int) {
    }
}
