/*
 * Holds the views of an expandable, checkable notebook group row. The base class reads check state
 * through getCheckable, and expand and collapse turn the down arrow to 180 and 0 degrees.
 */
package com.evernote.ui

import android.view.View
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableGroupViewHolder
import com.obnevio.lightnote.R
import io.reactivex.disposables.Disposable

class NotebookGroupViewHolder(itemView : View) : CheckableGroupViewHolder(itemView) {
    init {
        itemView.findViewById<View>(R.id.container)
    }

    /**
     * The row layout must use the icon and title ids.
     */
    val icon: ImageView = itemView.findViewById(R.id.icon)
    val title: TextView = itemView.findViewById(R.id.title)
    val noteCount: TextView = itemView.findViewById(R.id.note_count)
    val shareIcon: View = itemView.findViewById(R.id.share_icon)
    val description: TextView = itemView.findViewById(R.id.description)


    val downArrowContainer: View = itemView.findViewById(R.id.down_arrow_container)
    val downArrow: ImageView = itemView.findViewById(R.id.down_arrow)
    /**
     * This CheckedTextView is the row's Checkable.
     */
    private val checkableIcon: CheckedTextView = itemView.findViewById(R.id.checkable_icon)


    /**
     * Holds a subscription for this row; nothing here sets or disposes it.
     */
    var disposable: Disposable? = null

    override fun getCheckable(): Checkable {
        return checkableIcon
    }

    override fun expand() {
        // rotation sets an absolute angle, so repeated expand calls end at 180 degrees rather than
        // adding up.
        downArrow.animate().rotation(180F)
    }

    override fun collapse() {
        downArrow.animate().rotation(0F)
    }

}
