/*
 * Callbacks telling a listener which tree node range changed, or where a node was inserted or
 * removed.
 */
package app.tree

interface NodeChangeListener<T : TreeItem> {
    fun onNodeRangeChanged(node: TreeNode<T>, startPosition: Int, itemCount: Int)
    fun onNodeInserted(node: TreeNode<T>, position: Int)
    fun onNodeRemoved(node: TreeNode<T>, position: Int)
}
