package com.obnevio.lightnote.adapter

import app.tree.TreeItem
import android.view.View
import app.tree.TreeNode

internal class TreeItemClickListener<T : TreeItem>(
    private val adapter: TreeRecyclerAdapter<T>,
    private val node: TreeNode<T>,
    private val position: Int,
    private val holder: BaseTreeViewHolder<T>
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Toggles the node using the position and holder captured when the view was bound.
        TreeRecyclerAdapter.toggleNode(adapter, node, position, holder)
    }
}
