/*
 * Click handler that toggles the expanded state of the notebook group row held by its view holder.
 */
package com.evernote.ui

import android.view.View

internal class NotebookGroupExpandClickListener(
    adapter: NotebookPickerAdapter,
    notebooks: ExpandableNotebooks,
    groupPosition: Int,
    private val holder: NotebookGroupViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.toggleExpanded()
    }
}
