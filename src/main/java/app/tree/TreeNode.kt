package app.tree

class TreeNode<T : TreeItem> {
    //row data
    /**
     * 获取数据项
     *
     * @return TreeItem
     */
    var data: T? = null


    /**
     * 获取此节点的父节点
     *
     * @return TreeNode
     */
    var parent: TreeNode<T>? = null
        set(value) {
            field = value
        }

    /**
     * get all direct children of this node
     *
     * @return List of TreeNode
     */
    val children: MutableList<TreeNode<T>> = ArrayList()

    /**
     * Whether this node is expanded or not
     *
     * @return Boolean
     */
    var isExpanded: Boolean = false

    /**
     * Backing flag for isAncestorSelected: this node's own flag. The parent chain is read anew on
     * every get.
     */
    private var ancestorSelected: Boolean = false

    /**
     * 获取节点是否被选中
     *
     * @return Boolean
     */
    var isSelected: Boolean = false

    /**
     * Starts at -1 until a caller assigns a position.
     */
    var index: Int = -1

    /**
     * 获取节点的数据ID
     *
     * @return data id，空的是0
     */
    val id: Long
        get() = if (data != null) data!!.id() else 0

    /**
     * 节点深度，根节点为1
     */
    val depth: Int
        get() = 1 + if (parent != null) parent!!.depth else 0

    /**
     * Nodes without data never match, even when both are null. Otherwise the data is compared with
     * equals.
     */
    fun isSameData(node: TreeNode<T>): Boolean {

        return if (data == null || node.data == null) {
            false
        } else data == node.data


    }


    /**
     * 获取本节点或任一上层节点是否被选中
     *
     * @return Boolean
     */
    var isAncestorSelected: Boolean
        get() {
            // The parent chain is read on every get, so a parent set back to false shows at once.
            if (ancestorSelected) {
                return true
            } else {
                val ret = parent?.isAncestorSelected ?: false
                return ret

            }
        }
        set(value) {
            // This writes only this node's flag. Descendants pick it up through the getter.
            ancestorSelected = value; }

    /**
     * @return Whether this node is a leaf or not, i.e. it has no children and its data reports no child
     */
    val isLeaf: Boolean
        get() = children.isEmpty() && data != null && data!!.childCount() == 0
}
