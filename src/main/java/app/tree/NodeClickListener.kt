/*
 * Callbacks for a click and a long click on a tree node's view, with its position.
 */
package app.tree

import android.view.View

interface NodeClickListener<T : TreeItem> {
    fun onNodeClick(view: View, node: TreeNode<T>, position: Int)
    fun onNodeLongClick(view: View, node: TreeNode<T>, position: Int)
}
