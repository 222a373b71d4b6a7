/*
 * Handles a tap on one material row. In edit mode it toggles that material's selection, then
 * refreshes that row and the selection title; otherwise it may preview the material.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import library.material.MaterialSelection

class MaterialItemClickListener(
    private val adapter: MyLibraryFragment.MaterialListAdapter,
    private val material: Material,
    private val position: Int
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (adapter.fragment.isEditMode) {
            MaterialSelection.toggleSelection(material)
            adapter.notifyItemChanged(position)
            adapter.fragment.updateSelectionTitle()
        } else
            when {
                // Outside edit mode, tapping a material that has no local file does nothing.
                material.hasLocalFile -> {
                    adapter.fragment.previewMaterial(material)
                }
            }
    }
}
