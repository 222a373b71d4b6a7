/*
 * Hands a long press on a child view to the row's itemView, so the whole row handles it.
 */
package com.obnevio.lightnote.adapter

import app.tree.TreeItem
import android.view.View

/** 子 View 的长按转交给整个条目。 */
internal class TreeItemLongClickListener<T : TreeItem>(
    private val holder: BaseTreeViewHolder<T>
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        holder.itemView.performLongClick()
        // Returns true, so the child's long press counts as consumed once itemView has handled it.
        return true
    }
}
