package com.obnevio.lightnote.adapter

import app.tree.TreeItem
import android.view.View
import app.tree.TreeNode

internal class TreeItemHolderClickListener<T : TreeItem>(
    private val adapter: TreeRecyclerAdapter<T>,
    private val holder: BaseTreeViewHolder<T>,
    private val node: TreeNode<T>
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Reports the holder's item view with the row's current position. Nothing happens without
        // a listener.
        adapter.nodeClickListener?.onNodeClick(holder.itemView, node, holder.bindingAdapterPosition)
    }
}
