/*
 * A long press outside edit mode switches the list into edit mode and selects the pressed item.
 * Only that row is redrawn, and the selection title is then refreshed.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import library.material.MaterialSelection

internal class MaterialLongClickListener (
    private val adapter: MyLibraryFragment.MaterialListAdapter,
    private val material: Material,
    private val position: Int,
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        val fragment = adapter.fragment
        if (!fragment.isEditMode) {
            fragment.enterEditMode()
            MaterialSelection.toggleSelection(material)
            // Only this row is rebound, so its new selected state shows without redrawing the
            // whole list.
            adapter.notifyItemChanged(position)
            fragment.updateSelectionTitle()
            return true
        }

        // In edit mode the press is left unconsumed, so other handlers on the view can still act
        // on it.
        return false
    }
}
