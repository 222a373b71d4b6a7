package com.obnevio.lightnote.adapter

import android.view.View
import app.tree.TreeNode

internal class TreeItemHolderClickListener(
    private val adapter: TreeRecyclerAdapter,
    private val holder: BaseTreeViewHolder,
    private val node: TreeNode,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Reports the holder's item view with the position captured at bind time. Nothing happens
        // without a listener.
        adapter.nodeClickListener?.onNodeClick(holder.itemView, node, position)
    }
}
