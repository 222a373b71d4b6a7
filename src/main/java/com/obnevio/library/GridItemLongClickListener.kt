package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import library.material.MaterialSelection

internal class GridItemLongClickListener(
        private val adapter: MyLibraryFragment.MaterialListAdapter,
        private val material: Material,
        private val position: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        // Selection starts only outside edit mode. Returning false leaves the long press
        // unconsumed, so a click can still follow on release.
        if (!adapter.fragment.isEditMode) {
            adapter.fragment.enterEditMode()
            MaterialSelection.toggleSelection(material)
            adapter.notifyItemChanged(position)
            adapter.fragment.updateSelectionTitle()
        }
        return false
    }
}
