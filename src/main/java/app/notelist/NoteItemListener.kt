/*
 * Callbacks for clicks, check changes and long presses on note list items.
 */
package app.notelist

import android.view.View

interface NoteItemListener {
    fun onItemClick(view: View, position: Int)
    fun onItemCheckChanged(view: View, position: Int, checked: Boolean)
    fun onItemLongClick(type: Int, view: View)
}
