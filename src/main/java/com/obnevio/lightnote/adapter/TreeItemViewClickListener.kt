/*
 * Reports a click to the adapter's nodeClickListener as onNodeClick, passing the holder's item
 * view, the node and the position read at click time; with no listener the click is ignored.
 */
package com.obnevio.lightnote.adapter

import app.tree.TreeItem
import android.view.View
import app.tree.TreeNode

internal class TreeItemViewClickListener<T : TreeItem>(
    private val adapter: TreeRecyclerAdapter<T>,
    private val holder: BaseTreeViewHolder<T>,
    private val node: TreeNode<T>
) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.nodeClickListener?.onNodeClick(holder.itemView, node, holder.bindingAdapterPosition)
    }
}
