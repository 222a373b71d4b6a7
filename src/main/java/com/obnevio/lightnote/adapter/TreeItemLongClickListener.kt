package com.obnevio.lightnote.adapter

import android.view.View

/** 子 View 的长按转交给整个条目。 */
internal class TreeItemLongClickListener(
    private val holder: BaseTreeViewHolder
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        // Always consumes the event, whatever the item's own long-click handling returns.
        holder.itemView.performLongClick()
        return true
    }
}
