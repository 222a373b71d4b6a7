package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import library.material.MaterialSelection

internal class GridItemLongClickListener(
        private val adapter: MyLibraryFragment.MaterialListAdapter,
        private val material: Material,
        private val position: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        // Selection starts only outside edit mode. Starting it consumes the long press,
        // so no click follows on release.
        if (!adapter.fragment.isEditMode) {
            adapter.fragment.enterEditMode()
            MaterialSelection.toggleSelection(material)
            adapter.notifyItemChanged(position)
            adapter.fragment.updateSelectionTitle()
            return true
        }
        return false
    }
}
