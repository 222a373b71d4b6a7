package app.tree

/**
 * A node's data. A childCount() of 0 counts as having no children.
 */
interface TreeItem {
    fun id(): Long
    fun nodeTitle(): String
    /**
     * 返回{@code 0}的项视为没有子项目
     *
     * @return 子项数
     */
    fun childCount(): Int
}
