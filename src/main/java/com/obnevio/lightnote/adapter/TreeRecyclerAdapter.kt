/*
 * Abstract RecyclerView adapter that shows a tree as a flat list of visible nodes and keeps that
 * list in step with expand and collapse. Subclasses build the holders and fill in node content.
 * The base class attaches click listeners, then sets the arrow's indent margin, the expand
 * indicator and the selection marker after the subclass has bound the row. Expanding inserts a
 * node's visible descendants right after it and collapsing removes them; each change is followed
 * by RecyclerView notifications and, in toggleNode, by a call to the NodeChangeListener.
 */
package com.obnevio.lightnote.adapter

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.lightnote.widget.calendar.CalendarUtils
import app.prefs.collectChildren
import app.tree.LayoutInsets
import app.tree.NodeChangeListener
import app.tree.NodeClickListener
import app.tree.TreeItem
import app.tree.TreeNode

abstract class TreeRecyclerAdapter<T : TreeItem>(
    private var layoutConfig: LayoutInsets,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var nodeClickListener: NodeClickListener<T>? = null
    /**
     * Receives the insert, range-change and remove events from toggleNode.
     */
    private var expandListener: NodeChangeListener<T>? = null

    /**
     * Visible rows in display order. An index here is the row's adapter position, so every edit
     * must be followed by the matching notify call.
     */
    protected val nodes: MutableList<TreeNode<T>> by lazy {
        ArrayList()
    }
    private val maxIndentLevel = 6

    fun setNodeChangeListener(listener: NodeChangeListener<T>?) {
        expandListener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as BaseTreeViewHolder<T>
        val item = nodes[position]

        // Listeners are replaced on every bind so they hold the item of this binding; they read the
        // row's position from the holder when clicked, as rows inserted above move it.
        holder.itemView.setOnClickListener(TreeItemViewClickListener(this, holder, item))
        holder.titleView?.setOnClickListener(TreeItemHolderClickListener(this, holder, item))
        holder.titleView?.setOnLongClickListener(TreeItemLongClickListener<T>(holder))
        holder.itemContentView?.run {
            expandTouchArea(this, CalendarUtils.dpToPx(12))
            setOnClickListener(TreeItemClickListener(this@TreeRecyclerAdapter, item, holder))
        }
        holder.dividerView?.run {
            expandTouchArea(this, CalendarUtils.dpToPx(12))
            setOnClickListener(TreeItemChildClickListener(holder, this@TreeRecyclerAdapter, item))
        }

        // Runs after the listeners are set and before the layout values below. The base class's
        // margin, translations, background and visibility therefore override any the subclass
        // sets.
        bindNode(nodes[position], holder, position)

        val node = nodes[position]
        // Depths above maxIndentLevel use level 5 directly. Otherwise rightInset is subtracted, so
        // depth 3 with rightInset 1 gives level 2.
        val level = if (node.depth > maxIndentLevel) {
            maxIndentLevel - 1
        } else {
            node.depth - layoutConfig.rightInset
        }
        val bottomInset = level * layoutConfig.bottomInset
        // The margin is level times bottomInset, capped at leftInset minus topInset. With
        // bottomInset 20, leftInset 100 and topInset 80, level 2 gives 40, which is more than 20,
        // so the margin is 20; level 0 gives 0.
        val arrowMarginStart = if (layoutConfig.leftInset - bottomInset < layoutConfig.topInset) {
            layoutConfig.leftInset - layoutConfig.topInset
        } else {
            bottomInset
        }

        holder.arrowView?.apply {
            (layoutParams as ViewGroup.MarginLayoutParams).marginStart = arrowMarginStart
        }

        holder.titleView?.apply {
            layoutConfig.leftInset
            // Translations and background are reset on every bind so values left on a reused view
            // do not carry over.
            val translationXValue = 0f
            translationZ = translationXValue
            translationX = translationXValue
            translationY = translationXValue
            background = null
        }

        holder.itemContentView?.apply {
            // Leaves hide the expand control. isSelected mirrors isExpanded so a state-based
            // drawable can show open or closed.
            isVisible = !node.isLeaf
        }
        holder.itemContentView?.apply {
            isSelected = node.isExpanded
        }
        // The indent view is shown only on the selected node.
        holder.indentView?.apply {
            visibility = if (node.isSelected) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createNodeViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        holder as BaseTreeViewHolder<T>
        // Payload updates go only to the holder and skip listener and layout rebinding. With no
        // payloads, super falls through to the full onBindViewHolder above.
        if (payloads.isNotEmpty()) {
            holder.onBindWithPayloads(nodes[position], payloads)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    private fun expandTouchArea(view: View, touchSlop: Int) {
        // view must already have a parent that is a View, or this cast throws.
        val parent = view.parent as View
        // Posted so the hit rect is read after layout. A View holds only one TouchDelegate, so a
        // later call for a sibling under the same parent replaces this one.
        parent.post {
            val hitRect = Rect()
            view.getHitRect(hitRect)
            hitRect.left -= touchSlop
            hitRect.top -= touchSlop
            hitRect.right += touchSlop
            hitRect.bottom += touchSlop
            parent.touchDelegate = TouchDelegate(hitRect, view)
        }
    }

    abstract fun createNodeViewHolder(parent: ViewGroup, viewType: Int): BaseTreeViewHolder<T>

    abstract fun bindNode(node: TreeNode<T>, holder: BaseTreeViewHolder<T>, position: Int)

    override fun getItemCount(): Int {
        return nodes.size
    }

    private fun insertChildren(currentNode: TreeNode<T>, children: List<TreeNode<T>>) {
        // indexOf returns -1 for a node that is not in nodes, which gives 0. That fails the range
        // check, so nothing is inserted.
        val insertPosition = nodes.indexOf(currentNode) + 1

        if (insertPosition in 1..nodes.size) {
            nodes.addAll(insertPosition, children)
            try {
                // Rebinds the parent row so its expand indicator updates. An exception here is
                // printed, and the insert notice is still sent.
                notifyItemRangeChanged(insertPosition - 1, 1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            notifyItemRangeInserted(insertPosition, children.size)
        }
    }

    /**
     * Children are inserted without checking whether they are already listed, so rootNode is
     * expected to be collapsed when this is called.
     */
    fun expandNode(rootNode: TreeNode<T>) {
        rootNode.isExpanded = true

        val adapterPosition = nodes.indexOf(rootNode)
        if (adapterPosition in 0 until nodes.size) {
            notifyItemChanged(adapterPosition)
        }

        // Collects each direct child and, for expanded children, their descendants through
        // collectChildren.
        val allVisibleNodes = mutableListOf<TreeNode<T>>()
        for (child in rootNode.children) {
            allVisibleNodes.add(child)
            if (child.isExpanded) {
                collectChildren(child, allVisibleNodes)
            }
        }

        insertChildren(rootNode, allVisibleNodes)
    }

    /**
     * DiffUtil callback in which rows match by node id and count as unchanged when isSameData
     * holds.
     */
    class TreeNodeItemCallBack<T : TreeItem>(
        private val oldList: List<TreeNode<T>>,
        private val newList: List<TreeNode<T>>,
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].id == newList[newItemPosition].id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].isSameData(newList[newItemPosition])
        }
    }

    companion object {

        /**
         * Flips a non-leaf node's expanded state and updates the rows; leaves are ignored.
         * adapterPosition is only passed on to the listener, while row edits use the node's index
         * in nodes.
         */
        @JvmStatic
        fun <T : TreeItem> toggleNode(
            adapter: TreeRecyclerAdapter<T>,
            node: TreeNode<T>,
            adapterPosition: Int,
            holder: BaseTreeViewHolder<T>,
        ) {
            if (!node.isLeaf) {
                node.isExpanded = !node.isExpanded
                if (node.isExpanded) {
                    val allVisibleNodes = mutableListOf<TreeNode<T>>()
                    // Only a node whose index is 0 has its rows inserted here. For any other
                    // index, nodes is left unchanged and the listener gets onNodeRangeChanged with
                    // that index instead.
                    if (node.index == 0) {
                        // Gathers children and grandchildren explicitly, then deeper levels
                        // through collectChildren, following only expanded nodes.
                        for (treeNode in node.children) {
                            allVisibleNodes.add(treeNode)
                            if (treeNode.isExpanded) {
                                for (node2 in treeNode.children) {
                                    allVisibleNodes.add(node2)
                                    if (node2.isExpanded) {
                                        collectChildren(node2, allVisibleNodes)
                                    }
                                }
                            }
                        }
                        adapter.insertChildren(node, allVisibleNodes)
                        adapter.expandListener?.onNodeInserted(node, adapterPosition)
                    } else {
                        adapter.expandListener?.onNodeRangeChanged(node,
                            adapterPosition,
                            node.index)
                    }
                } else {

                    // Gathers rows the same way as the expand branch.
                    val allVisibleNodes = mutableListOf<TreeNode<T>>()
                    for (treeNode in node.children) {
                        allVisibleNodes.add(treeNode)
                        if (treeNode.isExpanded) {
                            for (node2 in treeNode.children) {
                                allVisibleNodes.add(node2)
                                if (node2.isExpanded) {
                                    collectChildren(node2, allVisibleNodes)
                                }
                            }
                        }
                    }

                    val startPosition = adapter.nodes.indexOf(node) + 1
                    // Requires the node to have a row after it. The removal notice assumes the
                    // removed rows sat together directly after the node.
                    if (startPosition in 0 until adapter.nodes.size) {
                        adapter.nodes.removeAll(allVisibleNodes)
                        try {
                            adapter.notifyItemRangeChanged(startPosition - 1, 1)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        adapter.notifyItemRangeRemoved(startPosition, allVisibleNodes.size)
                    }

                    // The listener is told of the collapse even when no rows were removed.
                    adapter.expandListener?.onNodeRemoved(node, adapterPosition)
                }
            }
        }
    }

}
