package com.obnevio.lightnote.adapter

import app.tree.TreeItem
import android.view.View
import app.tree.TreeNode

internal class TreeItemClickListener<T : TreeItem>(
    private val adapter: TreeRecyclerAdapter<T>,
    private val node: TreeNode<T>,
    private val holder: BaseTreeViewHolder<T>
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Toggles the node using the holder bound to the view and the row's current position.
        TreeRecyclerAdapter.toggleNode(adapter, node, holder.bindingAdapterPosition, holder)
    }
}
