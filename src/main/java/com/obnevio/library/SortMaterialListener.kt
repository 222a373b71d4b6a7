/*
 * Forwards the sort order picked in the sort dialog straight to the fragment's applySortOrder; the
 * clicked view is not used.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.view.SortMaterialDialog
import library.material.LibrarySortOrder

class SortMaterialListener(
    private val fragment: MyLibraryFragment
) : SortMaterialDialog.OnSortSelectedListener {
    override fun onSortSelected(view: View, sortOrder: LibrarySortOrder) {
        fragment.applySortOrder(sortOrder)
    }
}
