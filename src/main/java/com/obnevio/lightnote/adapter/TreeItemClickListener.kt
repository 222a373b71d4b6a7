package com.obnevio.lightnote.adapter

import android.view.View
import app.tree.TreeNode

internal class TreeItemClickListener(
    private val adapter: TreeRecyclerAdapter,
    private val node: TreeNode,
    private val position: Int,
    private val holder: BaseTreeViewHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Toggles the node using the position and holder captured when the view was bound.
        adapter.toggleNode(node, position, holder)
    }
}
