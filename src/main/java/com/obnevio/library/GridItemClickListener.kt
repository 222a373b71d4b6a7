/*
 * Handles a tap on a material item: in edit mode it toggles that item's selection and refreshes
 * its row and the selection title; otherwise it opens a preview, but only when a local file
 * exists.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import library.material.MaterialSelection

internal class GridItemClickListener(
        private val adapter: MyLibraryFragment.MaterialListAdapter,
        private val material: Material,
        private val position: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        if (adapter.fragment.isEditMode) {
            MaterialSelection.toggleSelection(material)
            adapter.notifyItemChanged(position)
            adapter.fragment.updateSelectionTitle()
        } else {
            if (material.hasLocalFile) {
                adapter.fragment.previewMaterial(material)
            }
        }
    }

}
