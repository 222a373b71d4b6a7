/*
 * Turns a click on a child view into the adapter's onNodeLongClick callback, passing the item
 * view, the node and the position read at click time.
 */
package com.obnevio.lightnote.adapter

import app.tree.TreeItem
import android.view.View
import app.tree.TreeNode

internal class TreeItemChildClickListener<T : TreeItem>(
    private val holder: BaseTreeViewHolder<T>,
    private val adapter: TreeRecyclerAdapter<T>,
    private val node: TreeNode<T>
) : View.OnClickListener {
    override fun onClick(view: View) {
        // With no nodeClickListener set, the click is ignored.
        adapter.nodeClickListener?.onNodeLongClick(holder.itemView, node, holder.bindingAdapterPosition)
    }
}
