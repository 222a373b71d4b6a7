/*
 * Base holder for tree rows: subclasses must supply the view that holds item content and may
 * expose title, arrow, divider and indent views, which stay null unless overridden.
 */
package com.obnevio.lightnote.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tree.TreeItem
import app.tree.TreeNode

/**
 * 页面渲染必须包含
 * [.itemContentView]
 *
 * 支持响应
 * [.arrowView]
 * [.dividerView]
 * [.indentView]
 * [.titleView]
 */
abstract class BaseTreeViewHolder<T : TreeItem>(view: View) : RecyclerView.ViewHolder(view) {
    abstract val itemContentView: View

    open val titleView: TextView?
        get() = null

    open val arrowView: View?
        get() = null

    open val dividerView: View?
        get() = null

    open val indentView: View?
        get() = null

    /**
     * Both bind hooks do nothing unless a subclass overrides them.
     */
    open fun onBind(node: TreeNode<T>) {}
    
    open fun onBindWithPayloads(node: TreeNode<T>, payloads: List<Any>) {}
}
